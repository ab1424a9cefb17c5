// Stand-in for the Google Mobile Ads SDK, which is not served here: the reward a rewarded video
// grants. The app reads nothing of it (the server decides the amount).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
