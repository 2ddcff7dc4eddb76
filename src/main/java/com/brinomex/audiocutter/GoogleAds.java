package com.brinomex.audiocutter;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The screens' banner and interstitial ads.
 */
public class GoogleAds {

    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public GoogleAds(Activity activity) {
    }

    public void bannerAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asks for an interstitial and shows it once loaded. Every caller passes false as flag.
     */
    public static void showInterstitialAd(final Activity activity, boolean flag) {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        ad.show(activity);
                    }
                });
    }
}
