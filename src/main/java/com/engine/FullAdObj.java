/*
 * Contract shared by the interstitial wrappers such as AdmobFull and UnityFull: Show requests
 * display, IsShow reports it, and the other methods take Activity lifecycle and result events.
 */
package com.engine;

import android.content.Intent;

public interface FullAdObj {
	public void  Show(boolean isShow); //显示
	public boolean IsShow();//是否显示着
	
	public void OnResume();
	public void OnPause();
	public void OnStart();
	public void OnStop();
	public void OnDestroy();
	public void OnBackPress();
	public void OnHome();
	public void OnActivityResult(int requestCode, int resultCode, Intent data);
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults);
}
