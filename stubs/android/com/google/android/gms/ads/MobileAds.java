// Stand-in for the Google Mobile Ads SDK, which is not served here: hands out the rewarded video
// stand-in. Nothing is fetched; see reward/RewardedVideoAd.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
