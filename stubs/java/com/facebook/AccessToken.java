/*
 * Stand-in for a Facebook access token: only the user it was given to.
 */
package com.facebook;

public class AccessToken {
	private final String mUserId;

	public AccessToken(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}
}
