/*
 * Stand-in for the ads service's load callback; the stand-in InterstitialAd never calls it.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

    public abstract void onAdLoaded(InterstitialAd ad);
}
