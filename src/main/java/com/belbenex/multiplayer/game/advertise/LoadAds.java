package com.belbenex.multiplayer.game.advertise;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The full-screen (interstitial) ad: loaded when first asked for, shown by showFullAd when ready,
 * and loaded again after each close.
 */
public class LoadAds {

    private static final String FULL_AD_UNIT_ID = "full-screen-placeholder-unit";
    private static LoadAds loadAds;
    private final InterstitialAd interstitialAd;

    private LoadAds(Activity activity) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(FULL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadFullAd();
            }
        });
        loadFullAd();
    }

    public static LoadAds getInstance(Activity activity) {
        if (loadAds == null) {
            loadAds = new LoadAds(activity);
        }
        return loadAds;
    }

    private void loadFullAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the ad if one is loaded, else starts loading one. Every caller passes 1. */
    public void showFullAd(int adType) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadFullAd();
        }
    }
}
