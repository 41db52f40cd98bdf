/*
 * Stand-in for an AdMob interstitial: a load succeeds and is reported on the main thread; show
 * prints "AdMob interstitial <unit>", then reports opened and closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private String mUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
		mUnitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mLoaded = true;
				mListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		System.out.println("AdMob interstitial " + mUnitId);
		mLoaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onAdOpened();
				mListener.onAdClosed();
			}
		});
	}
}
