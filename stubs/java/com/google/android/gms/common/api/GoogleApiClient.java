/*
 * Stand-in for the Play services client: the player signed in on this device is the system
 * property games.player; without one, connecting fails with a sign-in screen to resolve it.
 */
package com.google.android.gms.common.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private String mPlayerId;

	public GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		final String player = System.getProperty("games.player", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (player.isEmpty()) {
					mFailedListener.onConnectionFailed(new ConnectionResult(new Intent("com.google.android.gms.games.SIGN_IN")));
				} else {
					mPlayerId = player;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mPlayerId = null;
	}

	public boolean isConnected() {
		return mPlayerId != null;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
