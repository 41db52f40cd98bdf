/*
 * Stand-in for the Play Games API: the current player is the one the client connected as.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return new Player(client.getPlayerId());
		}
	}
}
