/*
 * Wraps one AdMob rewarded ad behind VideoAdObj. The constructor resolves the manager id and
 * schedules the first load, LoadAd reports each result to AdMgr through onVideoAdFinish, and
 * ShowVideo plays the ad only once bIsLoad is set. A failed load retries after 30 seconds and a
 * closed ad, used up once shown, is replaced by a new one that loads at once, both through handler
 * message 1; an earned reward is reported through onVideoAdCompleted.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobVideo implements VideoAdObj 
{
	AdMgr admgr=null;
	Activity context;
	boolean isShow=false;	
	int index = -1;
	String m_Key;
	/**
	 * Set by a successful load and cleared on a failed load or on close; IsVideoReady returns it.
	 */
	boolean bIsLoad=false;
	String m_logTag = "Wedo1AdMgr_AdmobRewardVideo";
	String TEST_AD = "ca-app-pub-3940256099942544/5224354917";
	/**
	 * Counts ad openings over this object's life; GetShowTimes returns it.
	 */
	int mShowTimes=0;
	RewardedAd ad;
	
	@Override
	public int GetIndex()
	{
		//每次都重新读取配置，以便取到最新的值
		 // An empty or missing value leaves the cached index unchanged.
		 String s = admgr.GetCfgString("[admob_video]",context);
		 if(s!=null && s.length()>0)
		 {	 
			index = Integer.parseInt(s);
		 }		
		return index;
	}
	
	@Override
	public void OnDestroy() {
	}

	@Override
	public void OnStop() {
	}

	@Override
	public void OnStart() {
	}

	@Override
	public void OnResume() {		
	}

	@Override
	public void OnPause() {
	}
	
	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {		
	}
	@Override
	public void OnBackPress() {
	}
	@Override
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	}
	@Override
	public int GetShowTimes()
	{
		return mShowTimes;
	}
	@Override
	public int GetShowTimesParam()
	{
		// The default of 2 stays when [admob_video_param] is empty or not a number, since the
		// exception is swallowed.
		int iCount =2;
		 try {
		    String s = admgr.GetCfgString("[admob_video_param]",context);
	        if(s!=null && s.length()!=0)
	        	iCount = Integer.parseInt(s);
		 }
		 catch(Exception ee)
		 {
			 
		 }
	        return iCount;		 
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				
                   try
                   {
                	   // Any exception thrown while starting a load is reported as a failed load
                	   // for this index.
                	   LoadAd();
                   }
                   catch(Exception e)
                   {
                	   admgr.onVideoAdFinish(AdmobVideo.this,false,index); 
                	   Log.e(m_logTag,"Exception: "+e.getMessage());
                   }				
			}
			super.handleMessage(msg);
		}
	};
	public AdmobVideo(String key,AdMgr mgr,Activity c,boolean isTestAd) {
		admgr = mgr;
		context = c;
		m_Key = key;
		 try {
			 if(index==-1)
			 {
				 boolean bFind = false; 
				 // [admob_video] holds a plain integer, so "5" gives index 5; an empty or
				 // unparsable value takes an id from GetVideoAdIdCounter.
				 String s = admgr.GetCfgString("[admob_video]",c);
				 if(s!=null && s.length()>0)
				 {				 
					index = Integer.parseInt(s);
					bFind = true; 				 
				 }
				 if(!bFind)
				 {
					 index = admgr.GetVideoAdIdCounter(); 
				 }
			 }				 
		}
		catch(Exception ee)
		{
			 ee.printStackTrace();
			 index = admgr.GetVideoAdIdCounter(); 
		}
		 // Checked after the key is stored, so TEST_AD replaces the passed key.
		 if(isTestAd)
		 {
		    m_Key = TEST_AD;
		 }
		 ad = new RewardedAd(context, m_Key);  
		 // The first load goes through the handler after 1 ms rather than directly, so it starts
		 // only after the constructor has returned.
		 handler.sendEmptyMessageDelayed(1, 1);			 
		
	}
	private void LoadAd() {
		// A new load callback is built on each call; showing uses the separate mListener.
		RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
			  @Override
			  public void onRewardedAdLoaded() {
			    // Ad successfully loaded.
				  Log.e(m_logTag,"onRewardedVideoAdLoaded");
				  admgr.onVideoAdFinish(AdmobVideo.this,true,index); 
				  // bIsLoad is set only after the manager is notified, so IsVideoReady still
				  // returns false during that onVideoAdFinish call.
				  bIsLoad =true;
			  }

			  @Override
			  public void onRewardedAdFailedToLoad(int errorCode) {
			    // Ad failed to load.
				  Log.e(m_logTag,"onRewardedVideoAdFailedToLoad");
				  bIsLoad =false;
				  admgr.onVideoAdFinish(AdmobVideo.this,false,index); 
				  handler.sendEmptyMessageDelayed(1, 30*1000);
			  }
		};
		ad.loadAd(new AdRequest.Builder().build(), adLoadCallback);

	}	
	
	private final RewardedAdCallback mListener = new RewardedAdCallback() {		
		@Override
		public void onRewardedAdOpened() {
			 Log.e(m_logTag,"onRewardedVideoStarted");			 
			 mShowTimes++;
			 isShow=true;
		}	
		@Override
		public void onRewardedAdClosed() {
			Log.e(m_logTag,"onRewardedVideoAdClosed");
			isShow=false;
			// Readiness is cleared before the reload request, so ShowVideo does nothing until the
			// next load succeeds; a shown ad loads no other, so a new one takes its place.
			bIsLoad =false;
			ad = new RewardedAd(context, m_Key);
			handler.sendEmptyMessage(1);			
		}	
		@Override
		public void onUserEarnedReward(RewardItem reward) {
			Log.e(m_logTag,"onVideoAdCompleted");
			admgr.onVideoAdCompleted(AdmobVideo.this,true);	
		}	
		@Override
		public void onRewardedAdFailedToShow(int errorCode) {
		 // Ad failed to display.
		}
    };
	
	//------------------------下面这几个接口必须实现---------
	//  1.1 显示视频
	//  1.2 判断视频是否存在
	@Override
	public void ShowVideo() {
		// When no ad is loaded the call does nothing and reports nothing to the manager.
		if(IsVideoReady())
		{
			ad.show(context, mListener);
		}
	}
	@Override
	public boolean IsVideoShow() {
		return isShow;
	}
	@Override
	public boolean IsVideoReady() {
		return bIsLoad;
	}

}
