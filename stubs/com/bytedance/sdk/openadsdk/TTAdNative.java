package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Stand-in for the TT ad SDK's ad loader: every load reports that there is no ad.
 */
public class TTAdNative {

    /**
     * Code and message of the "no ad" error.
     */
    public static final int NO_AD = 1;
    public static final String NO_AD_MSG = "no ad";

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(NO_AD, NO_AD_MSG);
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onError(NO_AD, NO_AD_MSG);
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        listener.onError(NO_AD, NO_AD_MSG);
    }
}
