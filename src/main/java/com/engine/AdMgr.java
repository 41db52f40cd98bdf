/*
 * Keeps the full-screen and video ads in the order they were added and answers WDKernel for
 * them. Full ads report their loads and indices through onFullAdFinish; showFullAd shows the
 * loaded one with the lowest index. Videos are played in GetIndex order. The ad configuration is the asset adcfg.txt,
 * lines of the form [key]value. The app has no banner or splash network, so those report nothing
 * ready. Lifecycle events are passed on to every ad.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.wedo1.Ad;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMgr
{
	/**
	 * Package name the publisher SDK is started with; set before Init.
	 */
	public String TestWD1Packet = null;
	/**
	 * Counted by the ads themselves each time one opens.
	 */
	public int fullAdShowTimes = 0;
	Activity mActivity;
	VideoAdListener mVideoListener;
	FirebaseAnalytics mAnalytics = null;
	List<FullAdObj> mFullAds = new ArrayList<FullAdObj>();
	// index each loaded full ad last reported
	Map<FullAdObj, Integer> mLoadedFullAds = new HashMap<FullAdObj, Integer>();
	List<VideoAdObj> mVideoAds = new ArrayList<VideoAdObj>();
	// Ids below 100 are left to the indices set in adcfg.txt.
	int mFullAdId = 100;
	int mVideoAdId = 100;
	String m_logTag = "Wedo1AdMgr";

	public void Init(Activity activity, UnityPlayer unityPlayer, View parent, String wedo1Id, VideoAdListener listener, boolean needAnalytics)
	{
		mActivity = activity;
		mVideoListener = listener;
		Ad.Init(activity, wedo1Id, TestWD1Packet);
		if(needAnalytics)
		{
			mAnalytics = FirebaseAnalytics.getInstance(activity);
		}
	}

	/**
	 * Returns the text after key on its line of adcfg.txt, e.g. "3@abc" for "[admob_full]", or
	 * null when the key is absent.
	 */
	public String GetCfgString(String key, Context c)
	{
		try {
			InputStream instream = c.getAssets().open("adcfg.txt");
			byte[] buffer = new byte[instream.available()];
			instream.read(buffer);
			instream.close();
			return TimeAlarm.GetString(new String(buffer), key);
		}
		catch(IOException e)
		{
			Log.e(m_logTag, "adcfg.txt: " + e.getMessage());
			return null;
		}
	}

	int GetCfgInt(String key, int defValue)
	{
		try {
			return Integer.parseInt(GetCfgString(key, mActivity));
		}
		catch(Exception e)
		{
			return defValue;
		}
	}

	public int GetFullAdIdCounter()
	{
		return mFullAdId++;
	}

	public int GetVideoAdIdCounter()
	{
		return mVideoAdId++;
	}

	public void AddFullAd(FullAdObj ad)
	{
		mFullAds.add(ad);
	}

	public void AddFullAd(FullAdObj ad, int position)
	{
		mFullAds.add(position, ad);
	}

	public void AddVideoAd(VideoAdObj ad)
	{
		mVideoAds.add(ad);
	}

	public void startAd()
	{
		Log.e(m_logTag, "startAd full ads: " + mFullAds.size() + " video ads: " + mVideoAds.size());
	}

	//------------------------ full ads ---------
	public void onFullAdFinish(FullAdObj ad, boolean loaded, int index)
	{
		Log.e(m_logTag, "onFullAdFinish " + index + " " + loaded);
		if(loaded)
		{
			mLoadedFullAds.put(ad, index);
		}
		else
		{
			mLoadedFullAds.remove(ad);
		}
	}

	public void showFullAd(boolean bShow)
	{
		FullAdObj first = null;
		for(FullAdObj ad : mFullAds)
		{
			if(!bShow)
			{
				ad.Show(false);
			}
			else if(mLoadedFullAds.containsKey(ad) && (first == null || mLoadedFullAds.get(ad) < mLoadedFullAds.get(first)))
			{
				first = ad;
			}
		}
		if(first != null)
		{
			first.Show(true);
		}
	}

	public boolean isFullAdShowing()
	{
		for(FullAdObj ad : mFullAds)
		{
			if(ad.IsShow())
			{
				return true;
			}
		}
		return false;
	}

	public int getFullAdIntervalSec()
	{
		return GetCfgInt("[full_ad_interval_sec]", 30);
	}

	public int getPrimateadAdIntervalSec()
	{
		return GetCfgInt("[primatead_ad_interval_sec]", 60);
	}

	//------------------------ video ads ---------
	public void onVideoAdFinish(VideoAdObj ad, boolean loaded, int index)
	{
		Log.e(m_logTag, "onVideoAdFinish " + index + " " + loaded);
	}

	public boolean isVideoAdReady()
	{
		for(VideoAdObj ad : mVideoAds)
		{
			if(ad.IsVideoReady())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays the ready video with the lowest index that has played fewer than its
	 * GetShowTimesParam times, else the ready one with the lowest index.
	 */
	public void showVideoAd()
	{
		List<VideoAdObj> ready = new ArrayList<VideoAdObj>();
		for(VideoAdObj ad : mVideoAds)
		{
			if(ad.IsVideoReady())
			{
				ready.add(ad);
			}
		}
		if(ready.isEmpty())
		{
			Log.e(m_logTag, "no video ad ready");
			return;
		}
		Collections.sort(ready, new Comparator<VideoAdObj>() {
			public int compare(VideoAdObj a, VideoAdObj b)
			{
				return Integer.compare(a.GetIndex(), b.GetIndex());
			}
		});
		for(VideoAdObj ad : ready)
		{
			if(ad.GetShowTimes() < ad.GetShowTimesParam())
			{
				ad.ShowVideo();
				return;
			}
		}
		ready.get(0).ShowVideo();
	}

	public void onVideoAdCompleted(VideoAdObj ad, boolean completed)
	{
		mVideoListener.onVideoAdCompleted(completed);
	}

	//------------------------ self ad, banner and splash ---------
	public boolean isSelfAdReady()
	{
		for(FullAdObj ad : mFullAds)
		{
			if(ad instanceof Wedo1)
			{
				return mLoadedFullAds.containsKey(ad);
			}
		}
		return false;
	}

	public void showSelfAd()
	{
		for(FullAdObj ad : mFullAds)
		{
			if(ad instanceof Wedo1)
			{
				ad.Show(true);
			}
		}
	}

	public void showAd()
	{
		Log.e(m_logTag, "showAd: no banner ad");
	}

	public void hideAd()
	{
	}

	public void topAd(boolean bOn, int align)
	{
	}

	public boolean isBannerReady()
	{
		return false;
	}

	public boolean isBannerShowed()
	{
		return false;
	}

	public void showSplashAd(boolean bShow)
	{
		Log.e(m_logTag, "showSplashAd: no splash ad");
	}

	public boolean isSplashAdReady()
	{
		return false;
	}

	//------------------------ analytics ---------
	public void SendAnalytics(String text)
	{
		SendGoogleAnly("ads", text);
	}

	public void SendGoogleAnly(String name, String itemName)
	{
		if(mAnalytics != null)
		{
			Bundle bd = new Bundle();
			bd.putString("item_name", itemName);
			mAnalytics.logEvent(name, bd);
		}
	}

	//------------------------ lifecycle ---------
	public void OnPause()
	{
		for(FullAdObj ad : mFullAds) ad.OnPause();
		for(VideoAdObj ad : mVideoAds) ad.OnPause();
	}

	public void OnResume()
	{
		for(FullAdObj ad : mFullAds) ad.OnResume();
		for(VideoAdObj ad : mVideoAds) ad.OnResume();
	}

	public void OnStart()
	{
		for(FullAdObj ad : mFullAds) ad.OnStart();
		for(VideoAdObj ad : mVideoAds) ad.OnStart();
	}

	public void OnStop()
	{
		for(FullAdObj ad : mFullAds) ad.OnStop();
		for(VideoAdObj ad : mVideoAds) ad.OnStop();
	}

	public void OnDestroy()
	{
		for(FullAdObj ad : mFullAds) ad.OnDestroy();
		for(VideoAdObj ad : mVideoAds) ad.OnDestroy();
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(FullAdObj ad : mFullAds) ad.OnActivityResult(requestCode, resultCode, data);
		for(VideoAdObj ad : mVideoAds) ad.OnActivityResult(requestCode, resultCode, data);
	}

	public void OnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		for(FullAdObj ad : mFullAds) ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
		for(VideoAdObj ad : mVideoAds) ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void OnBack()
	{
		Log.e(m_logTag, "OnBack");
		for(FullAdObj ad : mFullAds) ad.OnBackPress();
		for(VideoAdObj ad : mVideoAds) ad.OnBackPress();
	}

	public void OnHome()
	{
		Log.e(m_logTag, "OnHome");
		for(FullAdObj ad : mFullAds) ad.OnHome();
	}
}
