package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Stand-in for the GDT (广点通) ad SDK: asked before an ad starts downloading an app; the
 * download goes on only when the listener runs {@code proceed}.
 */
public interface DownloadConfirmListener {

    void onDownloadConfirm(Activity activity, String appName, Runnable proceed);
}
