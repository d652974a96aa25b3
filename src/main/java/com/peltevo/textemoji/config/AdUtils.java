/*
 * Keeps the ad configuration as a JSON string in private SharedPreferences and hands out one
 * shared IAdLoader. saveAdConfig writes the string, and getAdConfig reads and parses it with Gson
 * on each call, falling back to a config whose state is true. getAdLoaderInstance returns an
 * AdLoaderGrowMoreImpl created on first use.
 */
package com.peltevo.textemoji.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.peltevo.textemoji.MyApplication;

public class AdUtils {

    private static final Gson gson = new Gson();
    private static final String ADS_KEY = "ads";

    public static final String AD_LOAD_KEY_NAME = "ad_load_key";

    /**
     * The holder class is initialised on the first getAdLoaderInstance call, so the loader is
     * created then, once, with JVM class initialisation covering concurrent first calls.
     */
    private static class SingletonHolder {
        private static final IAdLoader sInstance = new AdLoaderGrowMoreImpl();
    }


    public static IAdLoader getAdLoaderInstance() {
        return AdUtils.SingletonHolder.sInstance;
    }

    public static void saveAdConfig(String adStr) {
        Log.e("save",adStr);
        SharedPreferences shared = MyApplication.getAppContext().getSharedPreferences(AD_LOAD_KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(ADS_KEY, adStr);
        // apply writes to disk in the background while updating the in-memory preferences at once,
        // so a getAdConfig right afterwards already sees the new string.
        editor.apply();
    }

    public static AdConfig getAdConfig() {
        SharedPreferences shared = MyApplication.getAppContext().getSharedPreferences(AD_LOAD_KEY_NAME, Context.MODE_PRIVATE);
        String adStr = shared.getString(ADS_KEY, "");
        Log.e("adConfig",adStr);

        // An empty string, the value when nothing was saved yet, and any parse exception both lead
        // to the default config.
        if (adStr.equals("")){
            return getDefaultAdConfig();
        }else {
          try {
              return gson.fromJson(adStr, AdConfig.class);
          }catch (Exception e){
              return getDefaultAdConfig();
          }
        }
    }

    public static AdConfig getDefaultAdConfig(){
        AdConfig config = new AdConfig();
        config.setState(true);
        return config;
    }
}
