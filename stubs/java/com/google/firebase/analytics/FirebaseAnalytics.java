/*
 * Stand-in for Firebase Analytics: prints each event with its parameters as one line,
 * "Analytics <event> <key>=<value> ...".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder("Analytics " + name);
		for (String key : params.keySet()) {
			line.append(' ').append(key).append('=').append(params.get(key));
		}
		System.out.println(line);
	}
}
