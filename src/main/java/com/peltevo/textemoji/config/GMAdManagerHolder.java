/*
 * Starts the TTAdSdk once per process and offers small helpers: the SDK's ad manager, the device
 * id read from settings and the text of an asset file. init remembers success in a static flag, so
 * later callers are told success at once without starting the SDK again.
 */
package com.peltevo.textemoji.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GMAdManagerHolder {

    /**
     * Set only in the SDK's success callback; a failed init leaves it false, so the next init call
     * tries again.
     */
    private static boolean sInit;

    /**
     * Starts the ad SDK unless it is already initialised; the callback is told when it is ready
     * (at once when it already is).
     */
    public static void init(Context context, TTAdSdk.InitCallback callback) {
        if (sInit) {
            callback.success();
            return;
        }
        TTAdSdk.init(context, "YOUR_TT_APP_ID", new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                sInit = true;
                callback.success();
            }

            @Override
            public void fail(int code, String msg) {
                // Failures reach the caller with the SDK's code and message unchanged, and the
                // flag stays false.
                callback.fail(code, msg);
            }
        });
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // Any exception is printed and null is returned, so callers must cope with a null id.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            // readLine strips line endings and none are added back, so lines "{", "\"a\":1", "}"
            // come back as one string {"a":1}, which parses as JSON just the same.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // An unreadable asset is printed and yields only the text read before the error, an
            // empty string when the file cannot be opened.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


}
