/*
 * Wraps one AdMob interstitial behind FullAdObj. The constructor picks the ad unit and starts a
 * load, the listener reports each load result to AdMgr through onFullAdFinish, and Show displays
 * the ad only once it has loaded. Closing an ad posts message 1 to the handler, which requests the
 * next ad with the same AdRequest, so a new ad is loading as soon as the last one closes.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobFull implements FullAdObj{

	protected InterstitialAd admobInterstitial;
	AdMgr admgr=null;
	Activity context;
	String mKey; 
	/**
	 * Id reported to AdMgr; it stays -1 until the first successful load resolves it, so earlier
	 * failures are reported with -1.
	 */
	int index = -1;
	/**
	 * True from onAdOpened until onAdClosed; IsShow returns it.
	 */
	boolean bShowAd = false;	
	AdRequest adRequest = null;
	String m_logTag = "Wedo1AdMgr_AdmobFull";
	String TEST_AD = "ca-app-pub-3940256099942544/1033173712";
	
	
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
	public void OnHome()
	{
	}
	@Override
	public void OnBackPress() {
	}	
	@Override
	public void OnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	}
	
	/**
	 * Handler() with no Looper binds to the creating thread's looper, so this object must be built
	 * on a thread that has one, such as the UI thread; message 1 means load again.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				//try to load 
				try{
					admobInterstitial.loadAd(adRequest);	
					Log.e(m_logTag,"admobInterstitial.loadAd ");
				}
				catch(Exception e)
				{
					admobInterstitial = null; 
					admgr.onFullAdFinish(AdmobFull.this,false,index);
				}
			}
			super.handleMessage(msg);
		}
	};
	public AdmobFull(String key,AdMgr mgr,Activity c,boolean isTestAd) {
		admgr = mgr;
		context = c;
		adRequest = new AdRequest.Builder().build(); 
		try {
			 // The [admob_full] value has the form index@key; with "3@abc" the split gives ss[1] =
			 // "abc", which replaces the passed key only when it is longer than one character.
			 String s = admgr.GetCfgString("[admob_full]",c);
			 if(s!=null && s.length()>0)
			 {	 
				 String[] ss = s.split("@");
				 if(ss.length>=2 && ss[1].length()>1)
				 {
					 key = ss[1];
				 }
			 }			 
		}
		catch(Exception ee)
		{
			 ee.printStackTrace();
		}
		mKey = key;
		// The test flag is checked after the config lookup, so TEST_AD wins over both the passed
		// and the configured key.
		if(isTestAd)
		{
			mKey = TEST_AD;
		}		
		admobInterstitial	= new InterstitialAd(context);
		admobInterstitial.setAdUnitId(mKey);	
		LoadAd();
	}
	public void LoadAd() {
	
		try {
			admobInterstitial.setAdListener(this.listener);
			admobInterstitial.loadAd(adRequest);	
			Log.e(m_logTag,"admobInterstitial.loadAd ");
		}
		catch(Exception e)
		{
			admobInterstitial = null;
			admgr.onFullAdFinish(AdmobFull.this,false,index);
			Log.e(m_logTag,"admobInterstitial.loadAd  Exception ");
		}
	}
	
	
	AdListener listener = new AdListener()
	{
		public void onAdOpened()
		{			
			admgr.hideAd();		
			// Counts opens on the manager's shared counter, not per instance.
			admgr.fullAdShowTimes++;
			bShowAd= true;
			admgr.SendAnalytics("Admob:"+mKey);
			Log.e(m_logTag,"onAdOpened ");
		}
		@Override
		public void onAdClosed() {
			Log.e(m_logTag,"onAdClosed ");
			bShowAd= false;
			// Sent with no delay so the next load request follows the close at once.
			handler.sendEmptyMessage(1);
		 }		
		@Override
        public void onAdFailedToLoad(int error) {
			Log.e(m_logTag,"Try Again after 10s onAdFailedToLoad: " + error);
			admgr.onFullAdFinish(AdmobFull.this,false,index);
			// Message 1 is delivered 10000 ms later, after the failure has already been reported.
			handler.sendEmptyMessageDelayed(1, 10000);
        }
		
		@Override
		public void onAdLoaded() {
			try {
				// Index is resolved once: ss[0] of [admob_full] is parsed, so "3@abc" gives 3; a
				// value without '@' or a non-numeric ss[0] falls back to GetFullAdIdCounter.
				if(index==-1)
				 {
					 boolean bFind = false; 
					 String s = admgr.GetCfgString("[admob_full]",context);
					 if(s!=null && s.length()>0)
					 {	 
						 String[] ss = s.split("@");
						 if(ss.length>=2)
						 {
							 index = Integer.parseInt(ss[0]);
							 bFind = true; 				 
						 }
					 }
					 if(!bFind)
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
			admgr.onFullAdFinish(AdmobFull.this,true,index);
			Log.e(m_logTag,"onAdLoaded ");
        }
		
		@Override
        public void onAdLeftApplication() {
				
        }
		
	};



	@Override
	public boolean IsShow() {
		 return bShowAd; 
	}
	
	@Override
	public void Show(boolean bShow) {
		// Showing needs the flag, a non-null ad and a finished load; otherwise only a log line
		// says which check failed.
		if (bShow && admobInterstitial != null && admobInterstitial.isLoaded())
		{
			admobInterstitial.show();
			Log.i(m_logTag,"show full ad");
		}
		else
		{
			if (bShow)
            {
				if(admobInterstitial==null)
				{
					Log.e(m_logTag," admobInterstitial is null");
				}
				else
				{
				   Log.e(m_logTag," can't show admob full  isAdLoaded return false");
				}
            }
			else
			{
				Log.e(m_logTag,"show flag is false");
			}
		}
	}
}
