/*
 * Stand-in for the Facebook SDK's login manager: starts the login screen, turns its result (the
 * user id in the extra "user") into the login callback, and keeps the token until logOut.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;

public class LoginManager {
	private static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager INSTANCE = new LoginManager();

	private AccessToken mAccessToken;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logIn(Activity activity, List<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN");
		intent.putExtra("permissions", permissions.toArray(new String[0]));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String user = data == null ? null : data.getStringExtra("user");
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (user == null) {
					callback.onError(new FacebookException("login result has no user"));
				} else {
					mAccessToken = new AccessToken(user);
					callback.onSuccess(new LoginResult(mAccessToken));
				}
			}
		});
	}

	public void logOut() {
		mAccessToken = null;
	}
}
