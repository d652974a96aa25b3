/*
 * Loads and shows banner and full-screen video ads through the TTAdSdk ad manager, but only while
 * the stored ad config's state flag is true. Each load call builds an AdSlot for the given code id
 * and creates a TTAdNative bound to the calling Activity. It then hands a listener to the SDK, and
 * that listener stores the delivered ad in a field and at once calls the matching show method. The
 * banner ad, the full-screen ad and its two listeners live in instance fields, so a later load
 * overwrites the previous ad and listeners. The show methods read these fields and do nothing
 * while no ad has been stored.
 */
package com.peltevo.textemoji.config;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.peltevo.textemoji.utils.UIUtils;

import java.util.List;

public class AdLoaderGrowMoreImpl implements IAdLoader {


    /**
     * Latest banner delivered to loadBannerAd's listener; showBannerAd reads this field rather
     * than a parameter, so it must be set before that call.
     */
    private TTNativeExpressAd mBannerAd;
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * Both listener fields are rebuilt on every loadInsertAd call; showInterstitialFullAd attaches
     * the interaction listener field to the stored ad, so both are assigned before the load is
     * started.
     */
    private TTAdNative.FullScreenVideoAdListener mFullScreenVideoListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenVideoAdInteractionListener;


    @Override
    public void loadBannerAd(Activity context, ViewGroup bannerContainer, String adID) {

        // With the flag false nothing is requested at all; AdUtils hands back a config with the
        // flag set when nothing or unparseable JSON is stored, so ads are requested by default.
        AdConfig adConfig = AdUtils.getAdConfig();

        if (!adConfig.isState()) {
            return;
        }

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The accepted image size is UIUtils.dp2px of 640 and of 60, a width-to-height ratio of
        // 32:3.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adID)
                .setImageAcceptedSize(UIUtils.dp2px(context, 640), UIUtils.dp2px(context, 60))
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list means no fill: nothing is stored or shown and the container
                // keeps whatever it held.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad of the list is kept; any further ads are dropped.
                mBannerAd = ads.get(0);
                printShowInfo(mBannerAd.getMediationManager());

                // The banner is placed as soon as the SDK delivers it, using the Activity and
                // container captured from the enclosing call.
                showBannerAd(context, bannerContainer);
            }
        });

    }

    private void showBannerAd(Activity context, ViewGroup bannerContainer) {
        if (mBannerAd != null) {
            //设置广告互动监听回调
            mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {

                }
            });
            //设置不喜欢原因监听回调
            mBannerAd.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Choosing a dislike reason clears the whole container, which takes the banner
                    // view out with everything else in it.
                    bannerContainer.removeAllViews();

                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShow() {
                }
            });

            //获取广告view
            View bannerView = mBannerAd.getExpressAdView();
            //展示前先清空容器，避免出现重复view
            if (bannerView != null && bannerContainer != null) {
                // Clearing first keeps a single ad view in the container when a banner is loaded
                // again into the same container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);
            }
        }
    }

    @Override
    public void loadInsertAd(Activity context, String adID) {

        AdConfig adConfig = AdUtils.getAdConfig();

        if (!adConfig.isState()) {
            return;
        }

        // 1 = 竖屏
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adID)
                .setOrientation(1)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建全屏广告监听器
        mFullScreenVideoListener = new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("Const.TAG", "InterstitialFull onError code = " + code + " msg = " + message);

            }

            //视频资源缓存到本地的回调
            @Override
            public void onFullScreenVideoCached() {
            }

            // 视频广告的素材加载完毕
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Stored before showing because showInterstitialFullAd reads the field, not this
                // parameter.
                mTTFullScreenVideoAd = ad;
                showInterstitialFullAd(context);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // 加载完毕时已展示过同一条广告
                if (mTTFullScreenVideoAd == ad) {
                    return;
                }
                mTTFullScreenVideoAd = ad;
                showInterstitialFullAd(context);
            }
        };

        //设置全屏视频广告交互回调
        mFullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        };
        // Every listener is built before the request starts, so callbacks arriving later find both
        // fields set.
        mTTAdNative.loadFullScreenVideoAd(adSlot, mFullScreenVideoListener);
    }

    private void showInterstitialFullAd(Activity context) {
        //在获取到广告后展示
        if (mTTFullScreenVideoAd == null) {
            return;
        }

        // The interaction listener attached here is the one built by the most recent loadInsertAd
        // call.
        mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(mFullScreenVideoAdInteractionListener);
        mTTFullScreenVideoAd.showFullScreenVideoAd(context);
    }

    /**
     * Log出MediationAdEcpmInfo所有信息
     */
    public static void logEcpmInfo(MediationAdEcpmInfo ecpm) {
        // Joins the eCPM fields into one string, each on its own line after its label, and writes
        // it at debug level under a fixed tag.
        String result = "EcpmInfo: " + "\nSdkName: " + ecpm.getSdkName()
                + ",\nCustomSdkName: " + ecpm.getCustomSdkName()
                + ",\nSlotId: " + ecpm.getSlotId()
                + ",\nEcpm: " + ecpm.getEcpm()
                + ",\nReqBiddingType: " + ecpm.getReqBiddingType()
                + ",\nErrorMsg: " + ecpm.getErrorMsg()
                + ",\nRequestId: " + ecpm.getRequestId()
                + ",\nRitType: " + ecpm.getRitType()
                + ",\nAbTestId: " + ecpm.getAbTestId()
                + ",\nScenarioId: " + ecpm.getScenarioId()
                + ",\nSegmentId: " + ecpm.getSegmentId()
                + ",\nChannel: " + ecpm.getChannel()
                + ",\nSubChannel: " + ecpm.getSubChannel()
                + ",\ncustomData: " + ecpm.getCustomData();
        Log.d("LoaderGroMoreImpl", result);
    }

    public static void printShowInfo(MediationBaseManager manager) {
    }

}
