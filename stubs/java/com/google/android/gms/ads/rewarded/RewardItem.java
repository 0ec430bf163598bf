package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' reward (see MobileAds); the code reads none of its members.
 */
public interface RewardItem {
}
