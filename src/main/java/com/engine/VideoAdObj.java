/*
 * Contract shared by the rewarded video wrappers such as AdmobVideo and UnityVideo: ShowVideo
 * plays a loaded video, GetIndex orders the videos in AdMgr, GetShowTimes and GetShowTimesParam
 * tell how often a video has played and may play before another takes its turn.
 */
package com.engine;

import android.content.Intent;

public interface VideoAdObj {
	public void ShowVideo();
	public boolean IsVideoShow();
	public boolean IsVideoReady();
	public int GetIndex();
	public int GetShowTimes();
	public int GetShowTimesParam();

	public void OnResume();
	public void OnPause();
	public void OnStart();
	public void OnStop();
	public void OnDestroy();
	public void OnBackPress();
	public void OnActivityResult(int requestCode, int resultCode, Intent data);
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults);
}
