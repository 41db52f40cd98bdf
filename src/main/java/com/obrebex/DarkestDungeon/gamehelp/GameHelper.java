/*
 * Signs the player in to Play Games through the Play services client: connects, lets a failed
 * connection start the sign-in screen it offers and connects again when that screen returns OK,
 * and reports the outcome to its listener. The client is disconnected while the activity is
 * stopped and connected again on start once the player has asked to sign in.
 */
package com.obrebex.DarkestDungeon.gamehelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GoogleApiClient mClient;
	private GameHelperListener mListener;
	// Set once the player asks to sign in, cleared by a failure or sign-out.
	private boolean mConnectOnStart = false;
	// True from starting the sign-in screen until the connection after it has an outcome.
	private boolean mResolving = false;

	/**
	 * clients chooses the Play services clients; the games client (1) is the only one here.
	 */
	public GameHelper(Activity activity, int clients)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mClient = new GoogleApiClient(this, this);
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		if(mClient.isConnected())
		{
			mListener.onSignInSucceeded();
			return;
		}
		mResolving = false;
		mClient.connect();
	}

	public void signOut()
	{
		mConnectOnStart = false;
		mClient.disconnect();
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		if(mConnectOnStart && !mResolving && !mClient.isConnected())
		{
			mClient.connect();
		}
	}

	public void onStop()
	{
		mClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != RC_RESOLVE)
		{
			return;
		}
		if(resultCode == Activity.RESULT_OK)
		{
			mClient.connect();
		}
		else
		{
			signInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mResolving = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// The sign-in screen is offered once; a failure after it is final.
		if(!mResolving && result.hasResolution())
		{
			mResolving = true;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		}
		else
		{
			signInFailed();
		}
	}

	private void signInFailed()
	{
		mResolving = false;
		mConnectOnStart = false;
		mListener.onSignInFailed();
	}
}
