/*
 * Stand-in for an AdMob rewarded ad: a load succeeds and is reported on the main thread; show
 * prints "AdMob rewarded <unit>", then reports opened, the reward and closed. An ad is used once:
 * a load after it was shown fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
	private final String mUnitId;
	private boolean mShown = false;

	public RewardedAd(Context context, String unitId) {
		mUnitId = unitId;
	}

	public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mShown)
					callback.onRewardedAdFailedToLoad(0);
				else
					callback.onRewardedAdLoaded();
			}
		});
	}

	public void show(Activity activity, final RewardedAdCallback callback) {
		System.out.println("AdMob rewarded " + mUnitId);
		mShown = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onRewardedAdOpened();
				callback.onUserEarnedReward(new RewardItem());
				callback.onRewardedAdClosed();
			}
		});
	}
}
