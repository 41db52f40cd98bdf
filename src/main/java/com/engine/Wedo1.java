/*
 * The publisher's own promotion behind FullAdObj. The constructor takes an id and posts the load,
 * which runs after WDKernel has set jniCallback: the promoted game's name, description, link,
 * image and icon come from the publisher SDK, the load is reported to AdMgr and the data handed to
 * jniCallback. Show puts the promotion on screen through the SDK; Show(false) takes it down.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wedo1.Ad;

public class Wedo1 implements FullAdObj
{
	public IWD1JniCallback jniCallback = null;
	AdMgr admgr=null;
	Activity context;
	/**
	 * On the Google platform the promotion links to the Play Store page of [wd1_package],
	 * elsewhere to [wd1_url].
	 */
	boolean mIsGooglePlatform;
	int index = -1;
	boolean bIsLoad=false;
	String m_Name;
	String m_Desc;
	String m_Url;
	byte[] m_Image;
	byte[] m_Icon;
	AlertDialog m_Dialog = null;
	String m_logTag = "Wedo1AdMgr_Wedo1";

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				LoadAd();
			}
			super.handleMessage(msg);
		}
	};
	public Wedo1(AdMgr mgr,Activity c,boolean isGooglePlatform) {
		admgr = mgr;
		context = c;
		mIsGooglePlatform = isGooglePlatform;
		index = admgr.GetFullAdIdCounter();
		// Loaded through the handler so that jniCallback, set after the constructor, is there.
		handler.sendEmptyMessageDelayed(1, 1);
	}
	private void LoadAd() {
		try {
			m_Name = Ad.GetCfgValue("wd1_name");
			m_Desc = Ad.GetCfgValue("wd1_desc");
			m_Url = mIsGooglePlatform ? "https://play.google.com/store/apps/details?id=" + Ad.GetCfgValue("wd1_package") : Ad.GetCfgValue("wd1_url");
			m_Image = Ad.ReadAsset(Ad.GetCfgValue("wd1_image"));
			m_Icon = Ad.ReadAsset(Ad.GetCfgValue("wd1_icon"));
		}
		catch(Exception e)
		{
			Log.e(m_logTag,"LoadAd Exception: "+e.getMessage());
			admgr.onFullAdFinish(Wedo1.this,false,index);
			return;
		}
		bIsLoad = true;
		admgr.onFullAdFinish(Wedo1.this,true,index);
		jniCallback.OnSetWD1AdIcon(0, m_Icon, m_Name, m_Desc, m_Url);
		jniCallback.OnSetWD1Ad(0, m_Image, m_Name, m_Desc, m_Url);
	}

	@Override
	public void Show(boolean bShow) {
		if(bShow && bIsLoad)
		{
			m_Dialog = Ad.ShowSelfAd(context, m_Name, m_Desc, m_Url, m_Image, m_Icon);
			admgr.fullAdShowTimes++;
			Log.e(m_logTag,"show self ad "+m_Name);
		}
		else if(!bShow && m_Dialog != null)
		{
			m_Dialog.dismiss();
		}
	}

	@Override
	public boolean IsShow() {
		return m_Dialog != null && m_Dialog.isShowing();
	}

	@Override
	public void OnResume() {
	}

	@Override
	public void OnPause() {
	}

	@Override
	public void OnStart() {
	}

	@Override
	public void OnStop() {
	}

	@Override
	public void OnDestroy() {
	}

	@Override
	public void OnBackPress() {
	}

	@Override
	public void OnHome() {
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	}
}
