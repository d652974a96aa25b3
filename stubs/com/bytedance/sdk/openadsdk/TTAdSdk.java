package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the TT ad SDK entry point: init reports ready at once; the ad manager
 * hands out loaders that never find an ad.
 */
public class TTAdSdk {

    private static final TTAdManager adManager = new TTAdManager();

    /**
     * Told when init is done.
     */
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, String appId, InitCallback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
