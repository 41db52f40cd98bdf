/*
 * Hosts the Unity player as a WDKernel activity, passing lifecycle, input and memory events on to
 * it, and offers platform services the game calls by method name. onCreate initializes the kernel,
 * requests runtime permissions and calls StartAdMgr directly when requestRunTimePermission returns
 * false, attaches the UnityPlayer view, then prepares the Play Games helper and a Facebook login
 * button. Login, logout and failure results go back to Unity as UnitySendMessage calls to the
 * "Window Manager" object. onActivityResult sends activity results to both login flows.
 */
package com.obrebex.DarkestDungeon;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrebex.DarkestDungeon.gamehelp.GameHelper;
import com.engine.AdmobFull;
import com.engine.AdmobVideo;
import com.engine.UnityFull;
import com.engine.UnityVideo;
import com.engine.WDKernel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UnityPlayerActivity extends WDKernel
{	
	/**
	 * Read permissions given to the Facebook login button; only the public profile is requested.
	 */
	private static final List<String> FB_READPERMISSIONS = new ArrayList<String>(){{
		add("public_profile");
	}};
	

	protected UnityPlayer mUnityPlayer; // don't change the name of this
	
	
	private GameHelper mGameHelp = null;
	/**
	 * Becomes true only after CallLoginOther calls setup on mGameHelp; onStart, onStop,
	 * onActivityResult and LogoutAccount check it so the helper is never driven before then.
	 */
	private boolean mGameHelpInit = false;
	private LoginButton mLoginButton;
	boolean mLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before content is set, so this comes ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		mNeedFirebaseAnalytics = true;
		
		admgr.TestWD1Packet = "com.wedo1.DarkestCastle";
		// mUnityPlayer has not been assigned yet at this point, so Initialize receives null for
		// it.
		this.Initialize(mUnityPlayer, null, true);
		
		if(false == requestRunTimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE}))
		{
			StartAdMgr();
		}
		
		// Every lifecycle, input and memory override below dereferences mUnityPlayer, so it must
		// exist once onCreate has returned.
		mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
        
		this.InitOther();
        this.InitializeFacebook();
		this.initPhotoError();
	}

	@Override
	protected void OnAdMgrInit()
	{
		//Admob
		try
		{
			// The AdMob ads are added only inside the completion callback, after MobileAds
			// finishes initializing, while the Unity ads below are added at once. Each ad is built
			// in its own try so one failure does not block the others.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {

                    try {
                        AdmobFull admobFull = new AdmobFull("YOUR_ADMOB_FULL_AD_ID", admgr, UnityPlayerActivity.this, false);
                        admgr.AddFullAd(admobFull);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try
                    {
                        AdmobVideo admobVideo = new AdmobVideo("YOUR_ADMOB_VIDEO_AD_ID", admgr, UnityPlayerActivity.this, false);
                        admgr.AddVideoAd(admobVideo);
                    }
                    catch(Exception ee)
                    {
                        ee.printStackTrace();
                    }
				}
			});
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}

		try
		{
			UnityFull unityFull = new UnityFull("YOUR_UNITY_GAME_ID", "video", admgr, this);
			admgr.AddFullAd(unityFull);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			UnityVideo unityVideo = new UnityVideo("YOUR_UNITY_GAME_ID", "rewardedVideo", admgr, this);
			admgr.AddVideoAd(unityVideo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Three-step fallback: first the app URL as text to a candidate app; if that fails, info is
     * used as an image file path with the share URL as description; if that also fails, shareText
     * sends the app URL through shareTextToWX again.
     */
    public void shareBySms(String info)
    {
        boolean ret = ShareUtil.shareTextToWX(this, GetAppUrl());
		if(!ret)
        {
            ret = ShareUtil.sharePhotoToWX(this, GetShareUrl(), info);
            if(!ret)
            {
                this.shareText(GetAppUrl());
            }
        }
    }

	/**
	 * Delegates to shareTextToWX and ignores whether any app received the text.
	 */
	public void shareText(String url)
	{
		ShareUtil.shareTextToWX(this, url);
	}
	
	// Replace the VM policy with an empty one so file:// URIs can be handed to other apps
	private void initPhotoError()
  	{
  			if (Build.VERSION.SDK_INT >= 18)
  			{  			
  				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();  
      			StrictMode.setVmPolicy(builder.build());  
  				builder.detectFileUriExposure();  
  				
  			}
  	}
	
	/**
	 * Reads the first line of /proc/meminfo, e.g. "MemTotal: 3923456 kB", splits it on whitespace,
	 * takes field 1 and divides by 1024 with integer division, giving 3831 MB. An IOException
	 * yields 0, while a field that does not parse as an int throws NumberFormatException out of
	 * the method.
	 */
	public static long GetDeviceMemory() 		  
	{		  
	    String memInfoPath = "/proc/meminfo";// 系统内存信息文件		  
	    String firstLine; 		  
	    String[] fields; 		  
	    long initial_memory = 0; 		  
	     		   
	    try { 		  
	    	java.io.FileReader fileReader = new java.io.FileReader(memInfoPath); 	
	        BufferedReader reader = new BufferedReader(fileReader, 8192); 		  
	        firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小,此处返回kB 		  
	        		  
	        fields = firstLine.split("\\s+"); 		  
	           		  
	        initial_memory = Integer.parseInt(fields[1])/1024;// 获得总内存信息,kb转换成M 		   
	        		  
	        reader.close(); 		  
	     		   
	    } catch (IOException e) 		  
	        { 		  
	    } 		  
	    		  
		return initial_memory;
	}

	/**
	 * Builds a query-style string in which email and fb are always empty, e.g.
	 * "email=&fb=&pk=com.obrebex.DarkestDungeon&model=X&lang=en&count=US&ver=1.0.106&mem=3831&infover=4.0".
	 * Values are not URL-encoded, and a failed version lookup leaves "ver=null".
	 */
	public String GetPlayerContactInfo()
	{
		String eamil = "";
		String facebook = "";
		String packeginfo = getApplicationInfo().packageName;
		PackageManager pm = getPackageManager();

		String version = null;
		try{
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e){}

		String model = android.os.Build.MODEL;

		try
		{
			String pub_id = "";
			String memory = String.valueOf(GetDeviceMemory());
			String lang = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			pub_id += "&count=" + country;
			pub_id += "&ver=" + version + "&mem=" + memory + "&infover=4.0";
			
			eamil = "email=" + eamil + "&fb=" + facebook + "&pk=" + packeginfo + "&model=" + model + "&lang=" + lang;  
			eamil += pub_id;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
    return eamil;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Stores the new intent so that later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
	}

	@Override protected void onDestroy ()
	{
		// The Unity player is destroyed before the activity's own teardown, and after that the
		// whole process is ended, so nothing keeps running in it after onDestroy.
		mUnityPlayer.destroy();

		super.onDestroy();

        // kill process
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();

        if(mGameHelpInit){
			mGameHelp.onStart(this);
		}
	}

	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();

        if(mGameHelpInit){
			mGameHelp.onStop();
		}
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical trim level is passed on to Unity; milder levels go no further
		// than super.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE key events go straight to Unity; other events follow normal dispatch,
		// which reaches onKeyDown and onKeyUp below, and those inject them too.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { super.onKeyDown(keyCode, event); return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)        { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }

	private void InitOther()
	{
		// The helper is created here but stays unused until the first CallLoginOther sets it up.
		mGameHelp = new GameHelper(this, 1);
	}
	
	public boolean CanLoginWithOther()
	{
		return true;
	}
	
	/**
	 * The first call installs the listener and marks the helper initialized before starting
	 * sign-in; later calls only start sign-in again. Success sends "googleplayproxy_" followed by
	 * the player id, and every failure sends an empty string.
	 */
	public void CallLoginOther()
	{		
		if(mGameHelpInit == false)
		{
			mGameHelp.setup(new GameHelper.GameHelperListener()
			{
				@Override
		        public void onSignInFailed()
				{
                    UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "");
		        }

		        @Override
		        public void onSignInSucceeded()
				{
		        	if(mGameHelp.getApiClient() == null)
		        	{
                        UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "");
		        	}
		        	else
		        	{
		        		try
						{
							Player currentPlayer = Games.Players.getCurrentPlayer(mGameHelp.getApiClient());
							currentPlayer.getPlayerId();
							UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginSuccess", "googleplayproxy_" + currentPlayer.getPlayerId());
						}
						catch(Exception e)
						{
		        			UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "");
							e.printStackTrace();
						}
		        	}
		        }
		});
			mGameHelpInit = true;
			mGameHelp.beginUserInitiatedSignIn();
		} 
		else 
		{
			mGameHelp.beginUserInitiatedSignIn();
		}
	}
	
	public void LogoutAccount(String accounttype)
	{
		// The id prefix chooses which service logs out; an id with any other prefix does nothing
		// and sends no message. The message name must match the Unity receiver exactly as written.
		if(accounttype.startsWith("googleplayproxy_"))
		{
	    	if(mGameHelpInit == true)
	    	{
	    		mGameHelp.signOut();
	    	}
	    	UnityPlayer.UnitySendMessage("Window Manager", "OnPlatfromLogout", accounttype);
		}
		else if(accounttype.startsWith("facebookproxy_"))
		{
			LoginManager.getInstance().logOut();
	    	UnityPlayer.UnitySendMessage("Window Manager", "OnPlatfromLogout", accounttype);
		}
	}
	
    private CallbackManager callbackManager;
    /**
     * The LoginButton is never added to a layout; CallLoginWithFacebook clicks it from code. A
     * success sends "facebookproxy_" followed by the user id, a cancel sends "cancel", and an
     * error sends the exception message.
     */
    public void InitializeFacebook(){
		mLoginButton = new LoginButton(this);
        mLoginButton.setReadPermissions(FB_READPERMISSIONS);
        
        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        
        mLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
						try 
						{
							UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginSuccess", "facebookproxy_" + loginResult.getAccessToken().getUserId());
						} 
						catch (Exception e) {
							UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "");
							e.printStackTrace();
						}
	               }

	                @Override
	                public void onCancel() {
						UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "cancel");
	                }

	                @Override
	                public void onError(FacebookException exception) {
						UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", exception.getMessage());
	                }
	});
	}
    
    public void CallLoginWithFacebook() {
    	try 
    	{
    		// performClick starts the Facebook login flow, whose result arrives through
    		// onActivityResult and callbackManager.
    		mLoginButton.performClick();
		} catch (Exception e) {
			e.printStackTrace();
            UnityPlayer.UnitySendMessage("Window Manager", "OnPlatformLoginFail", "");
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager is created in InitializeFacebook during onCreate, so it is set before
		// any activity result arrives; the Play Games helper receives the result only once it has
		// been set up.
		callbackManager.onActivityResult(requestCode, resultCode,data);
		if(mGameHelpInit){
			mGameHelp.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public boolean HasDenyPermissions()
	{
		return true;
	}

	@Override
	protected int callSysCheckSelfPermission(String permission)
	{
		return ContextCompat.checkSelfPermission(this, permission);
	}

	@Override
	protected void callSysRequestPermissions(String[] permissions, int requestCode)
	{
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	@Override
	protected void onPermissionDenied(List<String> perms)
	{
		ShowPermissionTip();
	}
	
	public boolean CanLoginWithFacebook(){
		return true;
	}

    /**
     * Entry points the game can call that do nothing on this build, apart from the fixed channel
     * names and URLs returned below.
     */
    public void PayStep2(String str){}
    public void Vibrate(int i){}
    public String GetDownloadChannelInfo(){return "GooglePlayProxy";}
    public String GetSubDownloadChannelInfo(){return "GooglePlayProxy";}
    public String GetAppUrl(){ return "https://play.google.com/store/apps/details?id=com.obrebex.DarkestDungeon";}
    public String GetShareUrl(){ return "http://share.example/tool/com.wedo1.DarkestCastle.php?channal=googleplayproxy";}
    public void Pay(String str1, String str2, String str3){};
    public void OnIAPCancel(){};
    public void OnIAPFinish(String str1, String str2, String str3){};
	public void ShowPermissionTip(){};
	public void requestPermission(boolean b){};
}
