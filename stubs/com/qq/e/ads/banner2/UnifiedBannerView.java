package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT (广点通) ad SDK's banner: an empty view whose load always reports that
 * there is no ad.
 */
public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
    }

    /**
     * Asked before a download that a click on the ad starts.
     */
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public void destroy() {
        removeAllViews();
    }
}
