/*
 * Stand-in for the Unity engine's player view: a plain view that takes the activity's lifecycle
 * and input calls, and prints each message sent to the engine as one line.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String object, String method, String text) {
		System.out.println("UnitySendMessage " + object + " " + method + " " + text);
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	public void lowMemory() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
