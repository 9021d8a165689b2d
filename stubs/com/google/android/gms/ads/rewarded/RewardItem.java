package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem. No reward is ever earned, so it carries
 * nothing.
 */
public interface RewardItem {
}
