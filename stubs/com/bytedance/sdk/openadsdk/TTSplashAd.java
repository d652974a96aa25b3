package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the TT ad SDK: a loaded splash ad. The stand-in loader never delivers one.
 */
public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
