/*
 * Contract for loading ads into an Activity: a banner placed into a given container and a
 * full-screen ad, each chosen by its ad code id.
 */
package com.peltevo.textemoji.config;

import android.app.Activity;
import android.view.ViewGroup;

public interface IAdLoader {

    void loadBannerAd(Activity context, ViewGroup bannerContainer, String adID);

    void loadInsertAd(Activity context, String adID);
}
