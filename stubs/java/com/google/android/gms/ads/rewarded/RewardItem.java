/*
 * Stand-in for AdMob's reward, handed to onUserEarnedReward.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
