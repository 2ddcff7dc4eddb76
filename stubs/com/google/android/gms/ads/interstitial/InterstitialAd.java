/*
 * Stand-in for the ads service's full-screen ad: no ad is ever loaded, so the callback is never
 * called and nothing is shown. It uses no network.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
    }

    public void show(Activity activity) {
    }
}
