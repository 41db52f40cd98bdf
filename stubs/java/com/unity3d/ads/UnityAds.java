/*
 * Stand-in for the Unity Ads SDK: a placement load succeeds and is reported to every listener on
 * the main thread; show prints "UnityAds <placement>", then reports start and a completed finish.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { }

	private static boolean sInitialized = false;
	private static final Set<IUnityAdsListener> sListeners = new LinkedHashSet<IUnityAdsListener>();
	private static final Set<String> sReady = new HashSet<String>();

	public static void initialize(Context context, String gameId, boolean testMode) {
		// Set at once; real Unity Ads initializes asynchronously.
		sInitialized = true;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void addListener(IUnityAdsListener listener) {
		sListeners.add(listener);
	}

	public static void removeListener(IUnityAdsListener listener) {
		sListeners.remove(listener);
	}

	public static void load(final String placementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Every load succeeds here; real Unity Ads may report an error.
				sReady.add(placementId);
				for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(sListeners)) {
					l.onUnityAdsReady(placementId);
				}
			}
		});
	}

	public static boolean isReady(String placementId) {
		return sReady.contains(placementId);
	}

	public static void show(Activity activity, final String placementId) {
		System.out.println("UnityAds " + placementId);
		sReady.remove(placementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(sListeners)) {
					l.onUnityAdsStart(placementId);
				}
				for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(sListeners)) {
					// Always COMPLETED, unlike real Unity Ads, where skipping gives SKIPPED.
					l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
				}
			}
		});
	}
}
