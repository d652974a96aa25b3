package com.peltevo.textemoji.ad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.config.GMAdManagerHolder;

/**
 * Splash ad shown over the home screen. It closes itself when no ad comes, when the ad is skipped
 * and when it ends.
 */
public class HomeSplashActivity extends AppCompatActivity {

    private FrameLayout splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        splashContainer = findViewById(R.id.splash_container);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
                .build();
        TTAdNative adNative = GMAdManagerHolder.get().createAdNative(this);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                finish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                splashContainer.removeAllViews();
                splashContainer.addView(ad.getSplashView());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        finish();
                    }
                });
            }
        });
    }
}
