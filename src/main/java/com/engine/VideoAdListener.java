/*
 * Receives the end of a rewarded video from AdMgr; completed is true when the reward was earned.
 */
package com.engine;

public interface VideoAdListener {
	public void onVideoAdCompleted(boolean completed);
}
