/*
 * Wraps one Unity Ads rewarded placement behind VideoAdObj, the video counterpart of UnityFull:
 * the same start and load-retry handler, the same placement-filtered listener. A placement that
 * finishes with the COMPLETED state reports the reward through onVideoAdCompleted, and every
 * finished placement is loaded again.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Each instance gets its placement id and Unity game key from its caller and registers its own
 * listener with the Unity Ads SDK, which it shares with every other listener registered there.
 */
public class UnityVideo implements VideoAdObj 
{
	AdMgr admgr=null;
	Activity context;
	boolean isShow=false;	
	/**
	 * Stays -1 only until the constructor sets it; AdMgr.showVideoAd sorts ready videos by this
	 * value, the lowest first.
	 */
	int index = -1;
	String m_Key;
	String m_Placement; 
	String m_logTag = "Wedo1AdMgr_UnityVideo";
	/**
	 * Counts started videos over this object's life; GetShowTimes returns it.
	 */
	int mShowTimes=0;
	/**
	 * Unity Ads sends each event to all of its listeners, so every callback below acts only when
	 * the placement id is this object's m_Placement.
	 */
	private final IUnityAdsListener listener = new IUnityAdsListener() {
	    @Override
	    public void onUnityAdsReady(String placementId) {
	    	Log.e(m_logTag,"Video onUnityAdsReady "+placementId);
	    	if(m_Placement.equals(placementId))
	    	{
	    	    // AdMgr.onVideoAdFinish only logs this; readiness is asked again through
	    	    // IsVideoReady.
	    	    admgr.onVideoAdFinish(UnityVideo.this,true,index); 
	    	}
        }    	
        @Override
        public void onUnityAdsStart(String placementId) {
            Log.e(m_logTag,"Video onUnityAdsStart "+placementId);
        	if(m_Placement.equals(placementId))
        	{
        		// Counted when the video starts, not when it completes, so a skipped video still
        		// counts toward GetShowTimesParam.
        		mShowTimes++;
        		isShow=true;
        	}
        }    	
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {  
        	Log.e(m_logTag,"Video onUnityAdsFinish "+placementId+" "+result);
        	if(m_Placement.equals(placementId))
        	{
        		isShow=false;
        		// Only COMPLETED earns the reward; a skipped or failed video still reaches the
        		// reload below.
        		if(result == UnityAds.FinishState.COMPLETED)
        		{
        			admgr.onVideoAdCompleted(UnityVideo.this,true);
        		}
		    	admgr.onVideoAdFinish(UnityVideo.this,false,index); 
		    	// Message 1 loads the placement again, or keeps retrying until the SDK is
		    	// initialized.
		    	handler.sendEmptyMessage(1);
        	}
        }    	
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.e(m_logTag,"Video onUnityAdsError "+message);
            // Errors carry no placement id, so this is reported without the placement check.
            admgr.onVideoAdFinish(UnityVideo.this,false,index); 
        }
	};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				try {
					 // Loading waits for initialization by re-posting message 1 every 2000 ms.
					 if (UnityAds.isInitialized())
					 {
						 UnityAds.load(m_Placement);
						 Log.e(m_logTag," Unity Video Load  "+m_Placement);					 
					 }
					 else
					 {
						 handler.sendEmptyMessageDelayed(1, 2000);
					 }
				} catch (Exception e) {
					Log.e(m_logTag," Unity Video Load  "+e.getMessage());	
				}
			}
			super.handleMessage(msg);
		}
	};
	public UnityVideo(String key,String Placement,AdMgr mgr,Activity c) {
		admgr = mgr;
		context = c;
		m_Key = key;
		m_Placement = Placement;
		 try {
			 // [unity_video] holds a plain integer; an empty or unparsable value takes an id from
			 // GetVideoAdIdCounter.
			 String s = admgr.GetCfgString("[unity_video]",c);
			 if(s!=null && s.length()>0)
			 {				 
				index = Integer.parseInt(s);
			 }
			 else
			 {
				 index = admgr.GetVideoAdIdCounter(); 
			 }
		}
		catch(Exception ee)
		{
			 ee.printStackTrace();
			 index = admgr.GetVideoAdIdCounter(); 
		}	 
		// Removing first means this listener is registered once.
		UnityAds.removeListener(listener);		
		UnityAds.addListener(listener);	
		if(UnityAds.isInitialized()==false)
		{
		     // The false argument starts the SDK outside test mode; initialization happens once
		     // per process.
		     UnityAds.initialize(context, m_Key, false);
		}
		 // The first load is tried 1000 ms after construction.
		 handler.sendEmptyMessageDelayed(1, 1000);	
	}

	@Override
	public void ShowVideo() {
		// Does nothing when the placement is not ready.
		if(IsVideoReady())
		{
			UnityAds.show(context, m_Placement);
			Log.e(m_logTag,"showvideo "+ m_Placement);	
		}
	}
	@Override
	public boolean IsVideoShow() {
		return isShow;
	}
	@Override
	public boolean IsVideoReady() {
		// Asked of the SDK on each call rather than tracked from the listener.
		return UnityAds.isReady(m_Placement);
	}
	@Override
	public int GetIndex()
	{
		return index;
	}
	@Override
	public int GetShowTimes()
	{
		return mShowTimes;
	}
	@Override
	public int GetShowTimesParam()
	{
		// 2 unless [unity_video_param] holds a number.
		return admgr.GetCfgInt("[unity_video_param]", 2);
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
		// After this, SDK events no longer reach this object.
		UnityAds.removeListener(listener);
	}

	@Override
	public void OnBackPress() {
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
	}
}
