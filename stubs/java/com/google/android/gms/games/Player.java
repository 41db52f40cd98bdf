/*
 * Stand-in for a Play Games player: only its id.
 */
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId;

	public Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
