package com.peltevo.textemoji;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.config.GMAdManagerHolder;

/**
 * Keeps the application context for code without one, and starts the ad SDK. Once the SDK is
 * ready it posts true under AdUtils.AD_LOAD_KEY_NAME; MainActivity observes that to open the
 * splash ad screen.
 */
public class MyApplication extends Application {

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        GMAdManagerHolder.init(this, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                LiveEventBus.get(AdUtils.AD_LOAD_KEY_NAME, Boolean.class).post(true);
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("MyApplication", "ad sdk init failed: " + code + " " + msg);
            }
        });
    }
}
