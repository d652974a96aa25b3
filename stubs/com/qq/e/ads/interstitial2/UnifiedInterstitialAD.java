package com.qq.e.ads.interstitial2;

/**
 * Stand-in for the GDT (广点通) ad SDK's interstitial ad. The app only declares a field of this
 * type, so it has no members.
 */
public class UnifiedInterstitialAD {
}
