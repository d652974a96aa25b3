package com.peltevo.textemoji.utils;

import android.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * The confirmation banners ask for before an ad downloads an app.
 */
public class DownloadConfirmHelper {

    /**
     * Asks the user first; the download goes on only after "下载".
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = (activity, appName, proceed) ->
            new AlertDialog.Builder(activity)
                    .setTitle("下载提示")
                    .setMessage("即将下载应用 " + appName + "，是否继续？")
                    .setPositiveButton("下载", (dialog, which) -> proceed.run())
                    .setNegativeButton("取消", null)
                    .show();
}
