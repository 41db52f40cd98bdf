/*
 * Wraps one Unity Ads placement behind FullAdObj. The constructor resolves the manager id,
 * registers the listener with the static UnityAds API, starts the SDK if needed and posts a load;
 * the handler retries every 2 seconds until the SDK is initialized. The listener reports readiness
 * and completion to AdMgr through onFullAdFinish and starts a new load after each finished ad.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityFull implements FullAdObj 
{
	AdMgr admgr=null;
	Activity context;
	boolean isShow=false;	
	int index = -1;
	String m_Key;
	String m_Placement; 
	String m_logTag = "Wedo1AdMgr_UnityFull";
	// 创建播放器事件监听
	private final IUnityAdsListener listener = new IUnityAdsListener() {
	    // The listener is registered globally, so it sees events for every placement and filters
	    // by m_Placement.
	    @Override
	    public void onUnityAdsReady(String placementId) {
	    	Log.e(m_logTag,"FullAd onUnityAdsReady "+placementId);
	    	if(m_Placement.equals(placementId))
	    	{
	    	    admgr.onFullAdFinish(UnityFull.this,true,index); 
	    	}
        
        }    	
        @Override
        public void onUnityAdsStart(String placementId) {
            Log.e(m_logTag,"FullAd onUnityAdsStart "+placementId);
        	if(m_Placement.equals(placementId))
        	{
             isShow=true;
        	}
        }    	
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {  
        	Log.e(m_logTag,"FullAd onUnityAdsFinish "+placementId);
        	if(m_Placement.equals(placementId))
        	{
		    	// A finished ad is reported as not loaded, then message 1 starts loading the next
		    	// one.
		    	admgr.onFullAdFinish(UnityFull.this,false,index); 
		    	isShow=false;
		    	handler.sendEmptyMessage(1);
        	}
        }    	
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.e(m_logTag,"FullAd onUnityAdsError "+message);
            // Errors are not filtered by placement, so any Unity Ads error is reported for this
            // object's index.
            admgr.onFullAdFinish(UnityFull.this,false,index); 
        }
		};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				// 加载广告视频数据
				try {
					 // Loading waits for initialization by re-posting message 1 every 2000 ms.
					 if (UnityAds.isInitialized())
					 {
						 UnityAds.load(m_Placement);
						 Log.e(m_logTag," Unity FullAd Load  "+m_Placement);					 
					 }
					 else
					 {
						 handler.sendEmptyMessageDelayed(1, 2000);
					 }
				} catch (Exception e) {
					Log.e(m_logTag," Unity FullAd Load  "+e.getMessage());	
				}
			}
			super.handleMessage(msg);
		}
	};
	public UnityFull(String key,String Placement,AdMgr mgr,Activity c) {
		admgr = mgr;
		context = c;
		m_Key = key;
		m_Placement = Placement;
		 try {
			 if(index==-1)
			 {
				 // [unity_full] holds a plain integer; an empty or unparsable value takes an id
				 // from GetFullAdIdCounter.
				 String s = admgr.GetCfgString("[unity_full]",c);
				 if(s!=null && s.length()>0)
				 {				 
					index = Integer.parseInt(s);
				 }
				 else
				 {
					 index = admgr.GetFullAdIdCounter(); 
				 }
			 }				 
		}
		catch(Exception ee)
		{
			 ee.printStackTrace();
			 index = admgr.GetFullAdIdCounter(); 
		}	 
		// Removing first keeps this listener from being registered twice in the static UnityAds
		// listener set.
		UnityAds.removeListener(listener);		
		UnityAds.addListener(listener);	
		if(!UnityAds.isInitialized())
		{
		     // Initialization uses m_Key as the game id with test mode off; an SDK that is already
		     // initialized is left as it is.
		     UnityAds.initialize(context, m_Key, false);
		}
		 handler.sendEmptyMessageDelayed(1, 1000);	
	}
	@Override
	public void Show(boolean bShow) {
		// Showing requires UnityAds.isReady for this placement; otherwise only the reason is
		// logged.
		if (bShow && UnityAds.isReady(m_Placement))
		{
			UnityAds.show(context, m_Placement);
			Log.e(m_logTag,"showfullad "+ m_Placement);	
		}
		else
		{
			if (bShow)
            {
				Log.e(m_logTag,"can't show UnityFullAd UnityAds.isReady return false");	
            }
			else
			{
				Log.e(m_logTag,"show flag is false");	
			}
		}
	}

	@Override
	public boolean IsShow() {
			 return isShow; 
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
		UnityAds.removeListener(listener);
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
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		
	}
	
	
	
	
}
