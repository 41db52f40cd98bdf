/*
 * Android activity that acts as the Java side of a Unity game. Static entry points reach the
 * single instance through m_pSELF and pack each request into a Message for m_Handler or
 * adsHandler, so the work runs on that handler's thread instead of the caller's. From there,
 * requests are sent on to AdMgr or handled as dialogs, store links, sharing, alarms and mail.
 * Results go back to Unity through UnityPlayer.UnitySendMessage to the "AdsManager" object.
 * Initialize must run before any static entry point. The ad manager starts only once every
 * requested runtime permission is granted, either at once in requestRunTimePermission or later in
 * onRequestPermissionsResult.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.wedo1.Ad;
import com.wedo1.SerialNum;
import com.wedo1.SerialResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements VideoAdListener so that AdMgr can report finished video ads through
 * onVideoAdCompleted; protected no-op methods are hooks for subclasses.
 */
public class WDKernel extends Activity implements VideoAdListener {
    /**
     * Set by Initialize to the most recently initialized instance; every static method
     * dereferences it, so calling any of them before Initialize throws a NullPointerException.
     */
    private static WDKernel m_pSELF;
    protected UnityPlayer m_unityPlayer;
    /**
     * Read only when the HANDLE_START_ADMGR message is handled, so a subclass must set it before
     * that message is processed for the change to take effect.
     */
    public boolean m_bNeedWedo1Ad = true;
    public AdMgr admgr = new AdMgr();

    /**
     * Message codes for m_Handler; each value selects one case in handleMessage, and adsHandler
     * uses its own separate codes 1 to 3.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_SHOW_URL = 2;
    private static final int HANDLE_SHARE_APP = 3;
    private static final int HANDLE_SHARE_MSG = 4;
    private static final int HANDLE_SHOW_TIPS = 5;
    private static final int HANDLE_SHOW_FULL_AD = 6;
    private static final int HANDLE_SHARE_FIXTOOL = 7;
    private static final int HANDLE_SHARE_FIXTOOL_URL = 8;
    private static final int HANDLE_SET_ALARM = 9;
    private static final int HANDLE_SEND_GOOGLEANALY = 10;
    private static final int HANDLE_START_ADMGR = 11;
    private static final int HANDLE_SHOW_RATE_DLG = 12;
    private static final int HANDLE_OPEN_SNS_URL = 13;
    private static final int HANDLE_MAIL_SENDTO = 14;
    private static final int HANDLE_SHOW_SELFAD = 15;
    private static final int HANDLE_SET_JNIAD = 16;
    private static final int HANDLE_SHOW_SPLASH_AD = 17;

    private Handler m_Handler;
    /**
     * Static and returned synchronously by OnQueryCodeValid, so each query answers with whatever
     * SetValidSerialNum last stored.
     */
    static boolean isValidSerialNum = false;// external serial num
    // validation result.
    @SuppressWarnings("unused")
    private byte[] mAdBuff;
    @SuppressWarnings("unused")
    private byte[] mIconBuff;

    /**
     * Pull side of the ad callback: Unity is told through OnSetWD1Ad that data arrived, then reads
     * the bytes here.
     */
    public static byte[] GetAdBuff() {
        return m_pSELF.mAdBuff;
    }

    /**
     * Returns the bytes from the last OnSetWD1AdIcon callback, or null before any has arrived.
     */
    public static byte[] GetAdIconBuff() {
        return m_pSELF.mIconBuff;
    }

    // add jni publish flag.
    public static void SetJniAd(int flag) {
        // The flag travels in arg1; the screen orientation is read later, when the handler runs,
        // not at call time.
        Message msg = new Message();
        msg.what = HANDLE_SET_JNIAD;
        msg.arg1 = flag;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    private void createHandler() {
        // The no-argument Handler binds to the Looper of the thread that calls Initialize, and
        // messages are handled one at a time in the order they were sent.
        m_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_DIALOG: {
                        // obj is the two-element {title, text} array built by showMessageBox.
                        showDialog(((String[]) msg.obj)[0], ((String[]) msg.obj)[1]);
                        break;
                    }
                    case HANDLER_SHOW_URL: {
                        String url = (String) (msg.obj);

                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Only store links are pinned to the Play Store package, and only when
                            // a scan of the installed packages finds it; other URLs go to whatever
                            // app handles ACTION_VIEW.
                            if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
                                // open store links in Google Play when it is installed
                                PackageManager pm = WDKernel.m_pSELF.getPackageManager();
                                List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                                for (int i = 0; i < packageInfoList.size(); i++) {
                                    PackageInfo pak = packageInfoList.get(i);
                                    if (pak.packageName.equals("com.android.vending")) {
                                        intent.setPackage("com.android.vending");
                                        break;
                                    }
                                }
                            }

                            WDKernel.m_pSELF.startActivity(intent);
                        } catch (Exception e) {
                            // If the first launch throws, it is retried as a plain VIEW intent
                            // with no package set; a link that no app opens is dropped.
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                WDKernel.m_pSELF.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    }

                    case HANDLE_SHARE_APP:
                        shareApp(((String[]) msg.obj)[0], ((String[]) msg.obj)[1], ((String[]) msg.obj)[2]);
                        break;
                    case HANDLE_SHARE_MSG:
                        showShareFromScore((String) msg.obj);
                        break;
                    case HANDLE_SHOW_TIPS:
                        showTips((String) msg.obj, msg.arg1);
                        break;
                    case HANDLE_SHOW_FULL_AD:
                        // arg1 is 1 from ShowFullSceneAd, meaning show, and 0 from
                        // HideFullSceneAd, meaning hide.
                        if (admgr != null) {
                            admgr.showFullAd(msg.arg1 != 0);
                        }
                        break;
                    case HANDLE_SHARE_FIXTOOL:
                        String[] strShareMsg = (String[]) msg.obj;
                        shareFixTool(strShareMsg[0], strShareMsg[1]);
                        break;
                    case HANDLE_SHARE_FIXTOOL_URL:
                        // For this code obj carries the share tool's package name, while the URL
                        // travels in the Bundle under "strurl".
                        Bundle bd = msg.getData();
                        String url = bd.getString("strurl");

                        shareFixToolUrl((String) msg.obj, url);
                        break;
                    case HANDLE_SET_ALARM: {
                        // obj is the {start, spacing} pair built by SetAlarmTime.
                        int[] alarmtime = (int[]) msg.obj;
                        settimealarm(alarmtime[0], alarmtime[1]);
                    }
                    break;
                    case HANDLE_SEND_GOOGLEANALY:
                        if (admgr != null) {
                            // The Bundle keys "name" and "item_name" must match the ones
                            // SendGoogleAnyMsg writes.
                            admgr.SendGoogleAnly(msg.getData().getString("name"), msg.getData().getString("item_name"));
                        }
                        break;
                    case HANDLE_START_ADMGR:
                        if (admgr != null) {
                            if (m_bNeedWedo1Ad) {
                                // The Wedo1 ad is registered with AddFullAd at position 0 before
                                // OnAdMgrInit and startAd run, so a subclass hook can add its own
                                // ads before the manager starts.
                                Wedo1 wd1 = new Wedo1(admgr, WDKernel.this, mIsGooglePlatform);
                                admgr.AddFullAd(wd1, 0);
                                // set jni callback.
                                wd1.jniCallback = new IWD1JniCallback() {
                                    public void OnSetWD1AdIcon(int retCode, byte[] reqBuff, String name, String desc,
                                            String enturl) {
                                        mIconBuff = reqBuff;
                                        UnityPlayer.UnitySendMessage("AdsManager", "OnSetWD1Icon", retCode + ";" + name
                                                + ";" + desc + ";" + enturl);

                                    }

                                    public void OnSetWD1Ad(int retCode, byte[] reqBuff, String name, String desc,
                                            String enturl) {
                                        mAdBuff = reqBuff;
                                        UnityPlayer.UnitySendMessage("AdsManager", "OnSetWD1Ad", retCode + ";" + name
                                                + ";" + desc + ";" + enturl);
                                    }
                                };
                            }

                            // Hook for subclasses, called after the Wedo1 setup and before
                            // startAd.
                            OnAdMgrInit();
                            admgr.startAd();
                        }
                        break;
                    case HANDLE_SHOW_RATE_DLG: {

                        // The array order {title, text, url} comes from ShowRateDlg.
                        String title = ((String[]) msg.obj)[0];
                        String text = ((String[]) msg.obj)[1];
                        String strUrl = ((String[]) msg.obj)[2];

                        showRateDlg(title, text, strUrl);
                    }
                    break;
                    case HANDLE_OPEN_SNS_URL:
                        openSNSUrl(msg.arg1);
                        break;
                    case HANDLE_MAIL_SENDTO:
                        // The array order {mail, title, text} comes from MailSendTo.
                        mailSendTo(WDKernel.this, ((String[]) msg.obj)[0], ((String[]) msg.obj)[1],
                                ((String[]) msg.obj)[2]);
                        break;
                    case HANDLE_SHOW_SELFAD: {
                        if (admgr != null) {
                            admgr.showSelfAd();
                        }
                    }
                    break;
                    case HANDLE_SET_JNIAD:
                        // Ad.SetJniAd receives the flag together with whether the current
                        // configuration is portrait.
                        Ad.SetJniAd(msg.arg1,
                                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                        break;
                    case HANDLE_SHOW_SPLASH_AD: {
                        if (admgr != null) {
                            admgr.showSplashAd(msg.arg1 != 0);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Order matters: m_pSELF and m_Handler must exist before anything can post to them, and
     * mNeedFirebaseAnalytics is passed to admgr.Init, so a subclass must set it before calling
     * this.
     */
    public void Initialize(UnityPlayer player, String WEDO1ID, boolean isFirebase) {
        m_pSELF = this;
        this.m_unityPlayer = player;
        mIsGooglePlatform = isFirebase;
        createHandler();
        UnshowSystemUI();
        if (admgr != null) {
            admgr.Init(WDKernel.this, m_unityPlayer, player, WEDO1ID, WDKernel.this, mNeedFirebaseAnalytics);
        }
        InitailizeTimeAlarm();
        homeRecevier = new InnerRecevier();
        registerReceiver(homeRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Subclass hook run on m_Handler's thread just before admgr.startAd.
     */
    protected void OnAdMgrInit() {
    }

    protected void StartAdMgr() {
        // start admgr
        Message msg = new Message();
        msg.what = HANDLE_START_ADMGR;
        m_Handler.sendMessage(msg);
    }

    protected void InitailizeTimeAlarm() {
        // Existing alarms are cleared before new ones are set; the interval passed is 24*60*60 =
        // 86400.
        TimeAlarm.ClearTimeAlarm(this);
        TimeAlarm.SetTimeAlarm(this);
        TimeAlarm.SetAlarm(this, 0, 24 * 60 * 60);
    }

    /**
     * Static runnables read m_pSELF when they run, not when they are created, so they always act
     * on the latest initialized instance.
     */
    static final Runnable quitAD = new Runnable() {
        public void run() {
            m_pSELF.showQuitAd();
        }
    };

    static final Runnable quitAPP = new Runnable() {
        public void run() {
            // A language code equal to "zh" chooses the Chinese strings and any other code chooses
            // English; the Quit button finishes the activity, while Cancel only dismisses the
            // dialog.
            String language = getCurrentLanguage();
            boolean bIsCN = language.equals("zh");
            AlertDialog dlg = new AlertDialog.Builder(m_pSELF).setTitle("")
                    .setMessage(bIsCN ? "是否确定要退出?" : "exit?")
                    .setPositiveButton(bIsCN ? "取消" : "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(bIsCN ? "退出" : "Quit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            m_pSELF.finish();
                        }
                    }).create();
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.show();
        }
    };

    @Override
    protected void onPause() {
        // Every lifecycle callback forwards to admgr first and then calls the superclass.
        if (admgr != null)
            admgr.OnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (admgr != null)
            admgr.OnResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (admgr != null)
            admgr.OnDestroy();
        unregisterReceiver(homeRecevier);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (admgr != null)
            admgr.OnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // /
    // / Dangerous permission request callback.
    // /
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 100001, the one requestRunTimePermission uses, are
        // handled, and an empty grantResults array is ignored. Each permission goes to the denied
        // or the granted list. For example, {A, B} with results {GRANTED, DENIED} calls
        // onPermissionDenied([B]) and then onPermissionGranted([A]), and the ad manager is not
        // started. Only when nothing is denied does StartAdMgr run.
        if (admgr != null)
            admgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int REQUEST_PERRUNTIME_SYSTEM = 100001;
        if (requestCode == REQUEST_PERRUNTIME_SYSTEM && grantResults.length > 0) {
            List<String> permissionsRequest = new ArrayList<String>();
            List<String> permissionsRequestSuc = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsRequest.add(permissions[i]);
                } else {
                    permissionsRequestSuc.add(permissions[i]);
                }
            }
            // test all granted.
            if (permissionsRequest.isEmpty()) {
                onPermissionGranted(permissionsRequestSuc);
                // start admgr. add self
                StartAdMgr();
            } else {
                onPermissionDenied(permissionsRequest);
                onPermissionGranted(permissionsRequestSuc);
            }
        }
    }

    protected void onPermissionGranted(List<String> permissionsRequestSuc) {

    }

    protected void onPermissionDenied(List<String> permissionsRequest) {

    }

    /**
     * The base class reports every permission as denied; subclasses override this and
     * callSysRequestPermissions to talk to the system.
     */
    protected int callSysCheckSelfPermission(String permission) {
        return PackageManager.PERMISSION_DENIED;
    }

    protected void callSysRequestPermissions(String[] permissions, int requestCode) {
    }

    /**
     * Returns true at the first permission that is not granted; an empty array returns false.
     */
    protected boolean hasDenyPermissions(String[] permissions) {
        for (String per : permissions) {
            if (callSysCheckSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // call this method when before use permission.
    protected boolean requestRunTimePermission(String[] permissions) {
        // Collects only the permissions that are not yet granted. If any remain, it requests them
        // and returns false; the ad manager then starts later in onRequestPermissionsResult. If
        // none remain, including for an empty array, it starts the ad manager at once and returns
        // true. The code 100001 must stay equal to the one in onRequestPermissionsResult.
        List<String> permissionRequest = new ArrayList<String>();
        for (String per : permissions) {
            if (callSysCheckSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(per);
            }
        }
        if (!permissionRequest.isEmpty()) {
            final int REQUEST_PERRUNTIME_SYSTEM = 100001;
            String[] reqpermissions = permissionRequest.toArray(new String[permissionRequest.size()]);
            callSysRequestPermissions(reqpermissions, REQUEST_PERRUNTIME_SYSTEM);
            return false;
        }
        StartAdMgr();
        return true;
    }

    // 显示更多游戏
    public static void ShowMoreGames() {
        // Starts EngineMoreGames directly on the calling thread instead of through a handler, and
        // only logs a failure to launch.
        try {
            Intent intent = new Intent();
            intent.setClass(m_pSELF, EngineMoreGames.class);
            m_pSELF.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessageBox(String title, String text) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new String[]{title, text};
        m_pSELF.m_Handler.sendMessage(msg);

    }

    public static void ShowLink(String url) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_URL;
        msg.obj = url;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    protected void showDialog(String title, String text) {
        // The Ok listener is empty; the button press alone closes the dialog.
        new AlertDialog.Builder(m_pSELF).setTitle(title).setMessage(text)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    // show rate dialog
    public static void ShowRateDlg(String title, String text, String strUrl) {
        Message msg = new Message();
        msg.what = HANDLE_SHOW_RATE_DLG;
        msg.obj = new String[]{title, text, strUrl};
        m_pSELF.m_Handler.sendMessage(msg);
    }

    protected void showRateDlg(String title, String text, String strUrl) {
        // Ok opens strUrl with the same Play Store pinning as HANDLER_SHOW_URL, but any launch
        // failure is swallowed and the dialog is dismissed either way; No only dismisses.
        new AlertDialog.Builder(m_pSELF).setTitle(title).setMessage(text)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Intent intent = null;
                            Uri uri = Uri.parse(strUrl);

                            if (strUrl.startsWith("market://") || strUrl.startsWith("https://play.google.com")) {
                                boolean bFound = false;
                                PackageManager pm = m_pSELF.getPackageManager();
                                List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                                for (int i = 0; i < packageInfoList.size(); i++) {
                                    PackageInfo pak = packageInfoList.get(i);
                                    if (pak.packageName.equals("com.android.vending")) {

                                        intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setPackage("com.android.vending");
                                        bFound = true;
                                        break;
                                    }
                                }
                                if (!bFound) {
                                    uri = Uri.parse(strUrl);
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                }
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            m_pSELF.startActivity(intent);

                        } catch (Exception e) {
                        }

                        dialog.dismiss();
                    }
                }).setNeutralButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns the default locale's language code, for example "zh"; quitAPP checks it with equals,
     * while the share methods check it with indexOf.
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // 广告相关接口
    private boolean enableAD = true;

    public static void EnableAd() {
        m_pSELF.enableAD = true;
    }

    public static void DisableAd() {
        m_pSELF.enableAD = false;
    }

    /**
     * Created during field initialization with the no-argument Handler, so it binds to the Looper
     * of the thread that constructs the activity. Codes: 1 is topAd, 2 is hideAd and 3 is showAd.
     */
    final Handler adsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is 0 when TopAd got bOn true, so comparing it with 0 recovers the
                    // original boolean.
                    admgr.topAd(msg.arg1 == 0, msg.arg2);
                    break;

                case 2:
                    admgr.hideAd();
                    break;
                case 3:
                    admgr.showAd();
                    break;
            }
        }
    };

    public static void ShowAd() {
        if (!m_pSELF.enableAD) {
            return;
        }
        Message msg = new Message();
        msg.what = 3;
        m_pSELF.adsHandler.sendMessage(msg);
    }

    public static void HideAd() {
        Message msg = new Message();
        msg.what = 2;
        m_pSELF.adsHandler.sendMessage(msg);
    }

    public static void TopAd(boolean bOn, int align) {
        Message msg = new Message();
        msg.what = 1;
        // bOn is encoded as 0 for true and 1 for false; the handler decodes it by checking arg1 ==
        // 0.
        msg.arg1 = bOn ? 0 : 1;
        msg.arg2 = align;
        m_pSELF.adsHandler.sendMessage(msg);
    }

    public static boolean IsBannerAdReady() {
        // This and the other readiness queries call admgr directly on the caller's thread, without
        // going through a handler.
        return m_pSELF.admgr.isBannerReady();
    }

    public static boolean IsBannerShowed() {
        return m_pSELF.admgr.isBannerShowed();
    }

    public static long GetMoreGamesVersion() {
        return Ad.GetVersionTime();
    }

    public static String GetCfgValue(String strKey) {
        return Ad.GetCfgValue(strKey);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////序列号////////////////////////////////////////

    public boolean mNeedFirebaseAnalytics = false;
    private boolean mIsGooglePlatform = false;
    private SerialNum mSerialNum = null;
    static int serialVersion;

    public static void ShowSerialNumUI() {
        // Posted to adsHandler so that the SerialNum UI is built on that handler's thread.
        m_pSELF.adsHandler.post(new Runnable() {
            public void run() {
                m_pSELF.showSerialNumUI();
            }
        });
    }

    public void showSerialNumUI() {
        // SerialNum is created lazily, once, with the serialVersion in effect at that moment;
        // later SetSerialVersion calls do not change an instance that already exists.
        if (mSerialNum == null) {
            // test jni get serial version.
            UnityPlayer.UnitySendMessage("AdsManager", "GetSerialVerion", "");
            mSerialNum = new SerialNum(this, new SerialResultListener() {
                public void OnResult(String serialNum, int resCode, byte[] reqBuff) {
                    // The result string has the form "[serialNum]AB[resCode]1[resVal]ok" for
                    // serial "AB", code 1 and the bytes of "ok"; the bytes are decoded with the
                    // platform default charset.
                    UnityPlayer.UnitySendMessage("AdsManager", "GetSerialResult",
                            "[serialNum]" + serialNum + "[resCode]" + resCode + "[resVal]" + new String(reqBuff));
                }

                // return
                // true
                // when
                // serial
                // num
                // validate.
                // false
                // invalidate.
                public boolean OnQueryCodeValid(String serialNum) {
                    // Unity is notified, but the return value is the flag as it stands right now,
                    // so a reply sent through SetValidSerialNum only affects later queries.
                    UnityPlayer.UnitySendMessage("AdsManager", "QueryCodeValid", serialNum);
                    return isValidSerialNum;
                }
            }, serialVersion);
        }
        if (mSerialNum != null) {
            mSerialNum.Show();
        }

    }

    public static void SetValidSerialNum(boolean isvalid) {
        isValidSerialNum = isvalid;
    }

    public static void SetSerialVersion(int ver) {
        serialVersion = ver;
    }

    public void loadUpdate() {
        try {
            // The URL comes from the Ad config key "update_url"; a missing or empty value does
            // nothing, and only URLs ending in ".apk" are downloaded.
            String strUrl = GetCfgValue("update_url");
            if (strUrl == null || strUrl.length() == 0) {
                return;
            }

            try {
                if (strUrl.endsWith(".apk")) {
                    Uri uri = Uri.parse(strUrl);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request r = new DownloadManager.Request(uri);

                    // 设置下载文件到指定文件夹
                    r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            strUrl.substring(strUrl.lastIndexOf("/")));
                    // 设置显示通知栏
                    r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // 设置下载的类型 这里是apk文件的类型
                    r.setMimeType("application/vnd.android.package-archive");
                    r.allowScanningByMediaScanner();
                    r.setVisibleInDownloadsUi(true);
                    long refernece = dm.enqueue(r);
                    // The download id returned by enqueue is stored under key "plato" in the
                    // "downloadplato" preferences.
                    getSharedPreferences("downloadplato", MODE_PRIVATE).edit().putLong("plato", refernece).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示结束广告
    protected void showQuitAd() {
        try {
            // Failures are logged rather than thrown, so a failing quit ad cannot crash the
            // caller.
            Ad.ShowQuitAd(WDKernel.this);
        } catch (Exception e) {
            Log.e("WEDO1 ERROR", "showQuitAd: " + e.getMessage());
        }
    }

    // 显示结束广告
    public static void ShowQuitAd(boolean bAdOnly) {
        // true posts only the quit ad; false posts the localized exit-confirmation dialog.
        if (bAdOnly) {
            m_pSELF.adsHandler.post(quitAD);
        } else {
            m_pSELF.adsHandler.post(quitAPP);
        }
    }

    static final Runnable showVideoAdRunnable = new Runnable() {
        public void run() {
            if (m_pSELF.admgr != null) {
                m_pSELF.admgr.showVideoAd();
            }
        }
    };

    public static boolean IsVideoADReady() {
        // Goes through the protected isVideoAdReady so that a subclass can change the answer.
        return m_pSELF.isVideoAdReady();
    }

    public static void ShowVideoAD() {
        m_pSELF.adsHandler.post(showVideoAdRunnable);
    }

    protected boolean isVideoAdReady() {
        return admgr.isVideoAdReady();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    class InnerRecevier extends BroadcastReceiver {
        /**
         * Handles ACTION_CLOSE_SYSTEM_DIALOGS only when its "reason" extra equals "homekey", and
         * then calls admgr.OnHome; any other reason, or no reason, is ignored.
         */
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (m_pSELF.admgr != null) {
                            m_pSELF.admgr.OnHome();
                        }
                    }
                }
            }
        }

    }

    InnerRecevier homeRecevier = null;
    /**
     * Consumed by onStart, which shows one full ad if this and enableAD are both true, then clears
     * it whatever happened.
     */
    private boolean needShowFullAd = false;

    // 分享调用的运行时变量
    public String strShareApp = "I'm playing %1$s, %2$s";
    public String strShareAppZh = "一起来玩 %1$s, %2$s";
    public String strShareScore = "I'm playing %1$s, I got new score :%3$s , %2$s";

    public static void ShareAppFixTool(String packagename, String msg) {
        Message meg = new Message();
        meg.what = HANDLE_SHARE_FIXTOOL;
        meg.obj = new String[]{packagename, msg};
        m_pSELF.m_Handler.sendMessage(meg);
    }

    /**
     * The package name goes in obj and the URL in the Bundle, because a Message has only one obj
     * slot.
     */
    public static void ShareAppFixToolUrl(String packagename, String url) {
        Message meg = new Message();
        meg.what = HANDLE_SHARE_FIXTOOL_URL;
        meg.obj = packagename;
        Bundle bd = new Bundle();
        bd.putString("strurl", url);
        meg.setData(bd);
        m_pSELF.m_Handler.sendMessage(meg);
    }

    public static void SetAlarmTime(int alarmtimestart, int alarmtimespacing) {
        Message meg = new Message();
        meg.what = HANDLE_SET_ALARM;
        meg.obj = new int[]{alarmtimestart, alarmtimespacing};
        m_pSELF.m_Handler.sendMessage(meg);
    }

    protected void settimealarm(int alarmtimestart, int alarmtimespacing) {
        // The start and spacing values are passed unchanged to TimeAlarm.SetAlarm.
        TimeAlarm.SetAlarm(m_pSELF, alarmtimestart, alarmtimespacing);
    }

    // 返回平台类型
    public static String GetPublishPlatform() {
        return m_pSELF.GetPublishPlatformStr();
    }

    // 返回平台类型
    protected String GetPublishPlatformStr() {
        // Subclasses override this; GetPublishPlatform always reports through it.
        return "googleplay";
    }

    public static void ShareApp(String sharetool, String title, String msg) {
        Message meg = new Message();
        meg.what = HANDLE_SHARE_APP;
        meg.obj = new String[]{sharetool, title, msg};
        m_pSELF.m_Handler.sendMessage(meg);
    }

    // 显示分数分享,参数为分数的字符串
    public static void ShowShareFromScore(String score) {
        Message meg = new Message();
        meg.what = HANDLE_SHARE_MSG;
        meg.obj = score;
        m_pSELF.m_Handler.sendMessage(meg);
    }

    private void shareApp(String sharetool, String title, String msg) {
        // Title and message are joined with no separator between them.
        ShareUtil.shareDirect(m_pSELF, sharetool, title + msg);
    }

    private void showShareFromScore(String strScore) {
        ShareUtil.share(m_pSELF, strShareScore, strScore, ShareFileUtil.getShareFileFromAsset(m_pSELF, "share.jpg"));
    }

    private void shareFixTool(String sharetool, String msg) {
        String language = getCurrentLanguage();
        // Any language code containing "zh" chooses the Chinese template; a null msg falls back to
        // the template, and any other msg is used as given.
        if (language.indexOf("zh") >= 0) {
            ShareUtil.fixtoolshare(sharetool, m_pSELF, msg == null ? strShareAppZh : msg,
                    ShareFileUtil.getShareFileFromAsset(m_pSELF, "share.jpg"));
        } else {
            ShareUtil.fixtoolshare(sharetool, m_pSELF, msg == null ? strShareApp : msg,
                    ShareFileUtil.getShareFileFromAsset(m_pSELF, "share.jpg"));
        }
    }

    private void shareFixToolUrl(String sharetool, String strurl) {
        String language = getCurrentLanguage();
        if (language.indexOf("zh") >= 0) {
            // Always uses the language template and passes null as the message, unlike
            // shareFixTool, which accepts a custom one.
            ShareUtil.fixtoolshareurl(sharetool, strurl, m_pSELF, strShareAppZh, null,
                    ShareFileUtil.getShareFileFromAsset(m_pSELF, "share.jpg"));
        } else {
            ShareUtil.fixtoolshareurl(sharetool, strurl, m_pSELF, strShareApp, null,
                    ShareFileUtil.getShareFileFromAsset(m_pSELF, "share.jpg"));
        }
    }

    public static boolean hasShareTool(String packagename) {
        return ShareUtil.hasApp(m_pSELF, packagename);
    }

    public static void ShowTips(String text, int time) {
        Message meg = new Message();
        meg.what = HANDLE_SHOW_TIPS;
        meg.obj = text;
        meg.arg1 = time;
        m_pSELF.m_Handler.sendMessage(meg);
    }

    private void showTips(String text, int time) {
        // Skipped while the activity is finishing; time 0 gives a short toast, and any other value
        // gives a long one.
        if (m_pSELF.isFinishing()) {
            return;
        }

        Toast.makeText(m_pSELF, text, time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    protected void UnshowSystemUI() {
        // 隐藏系统UI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final View decorView = getWindow().getDecorView();
            // These immersive flags are applied again in every onStart, because hidden system bars
            // can come back once the activity leaves the foreground.
            int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected void onStart() {
        // Order: notify admgr, hide the system UI, show the pending full ad if any, clear the
        // flag, then call the superclass.
        if (admgr != null)
            admgr.OnStart();
        UnshowSystemUI();

        if (needShowFullAd && enableAD) {
            ShowFullSceneAd();
        }
        needShowFullAd = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (admgr != null)
            admgr.OnStop();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // admgr is notified, but the key still goes to the superclass, so the default back
            // behaviour still happens.
            if (admgr != null)
                admgr.OnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean IsSelfAdReady() {
        return m_pSELF.admgr.isSelfAdReady();
    }

    public static void ShowSelfAd() {
        Message msg = new Message();
        msg.what = HANDLE_SHOW_SELFAD;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    public static void ShowFullSceneAd() {
        if (!m_pSELF.enableAD) {
            return;
        }

        Message msg = new Message();
        // arg1 = 1 tells the shared HANDLE_SHOW_FULL_AD case to show; HideFullSceneAd sends 0.
        msg.what = HANDLE_SHOW_FULL_AD;
        msg.arg1 = 1;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    public static boolean IsFullScreenAdShowing() {
        return m_pSELF.admgr.isFullAdShowing();
    }

    public static void HideFullSceneAd() {
        Message msg = new Message();
        msg.what = HANDLE_SHOW_FULL_AD;
        msg.arg1 = 0;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    public static void ShowSplashAd() {
        if (!m_pSELF.enableAD) {
            return;
        }

        Message msg = new Message();
        msg.what = HANDLE_SHOW_SPLASH_AD;
        msg.arg1 = 1;
        m_pSELF.m_Handler.sendMessage(msg);
    }

    public static boolean IsSplashADReady() {
        return m_pSELF.admgr.isSplashAdReady();
    }

    public static int FullSceneAdShowTimes() {
        // Returns 0 when admgr is null, unlike the other queries, which dereference it directly.
        return m_pSELF.admgr != null ? m_pSELF.admgr.fullAdShowTimes : 0;
    }

    public static void SendGoogleAnyMsg(String name, String itemname) {
        Message msg = new Message();
        msg.what = HANDLE_SEND_GOOGLEANALY;
        Bundle bd = new Bundle();
        bd.putString("item_name", itemname);
        bd.putString("name", name);
        msg.setData(bd);
        m_pSELF.m_Handler.sendMessage(msg);
    }

    // video ad complete callback.
    public void onVideoAdCompleted(boolean completed) {
        // Unity receives the literal string "true" or "false".
        UnityPlayer.UnitySendMessage("AdsManager", "OnVideoAdCompleted", completed ? "true" : "false");
    }

    // open social url
    public static void OpenSNSUrl(int pt) {
        Message meg = new Message();
        meg.what = HANDLE_OPEN_SNS_URL;
        meg.arg1 = pt;
        m_pSELF.m_Handler.sendMessage(meg);
    }

    protected void openSNSUrl(int pt) {
        try {
            Intent intent = null;
            // pt 0, 1 or 2 picks a service; when its app is installed the deep link is used,
            // otherwise the web URL, and any failure to launch is swallowed.
            switch (pt) {
                case 0:
                    // Twitter
                    if (hasShareTool("com.twitter.android")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplestudio"));
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://twitter.com/#!/examplestudio"));
                    }
                    break;
                case 1:
                    // Facebook
                    if (hasShareTool("com.facebook.katana")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://facebook.com/examplestudio"));
                    }
                    break;
                case 2:
                    // Google+
                    if (hasShareTool("com.google.android.apps.plus")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://plus.google.com/100000000000000000001/"));
                        intent.setPackage("com.google.android.apps.plus");
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://plus.google.com/100000000000000000001/"));
                    }
                    break;
                default:
                    break;
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // 检测是否安装了某个应用 with package name.
    public static boolean HasApp(String packagename) {
        return ShareUtil.hasApp(m_pSELF, packagename);
    }

    // get full ad config value.
    public static int getFullAdIntervalSec() {
        return m_pSELF.admgr.getFullAdIntervalSec();
    }

    // get full ad config value.
    public static int getPrimateadAdIntervalSec() {
        return m_pSELF.admgr.getPrimateadAdIntervalSec();
    }

    public static void MailSendTo(String mail, String title, String text) {
        Message meg = new Message();
        meg.what = HANDLE_MAIL_SENDTO;
        meg.obj = new String[]{mail, title, text};
        m_pSELF.m_Handler.sendMessage(meg);
    }

    protected boolean mailSendTo(Context mContext, String tomail, String subject, String content) {
        boolean hasSend = false;
        try {
            // ACTION_SENDTO with a mailto: URI limits the match to mail apps. When no app can
            // handle it, a short toast is shown and false is returned; the handler ignores the
            // return value.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + tomail)); // only email apps should handle this;
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            mContext.startActivity(intent);
            hasSend = true;
        } catch (Exception e) {
            showTips("Can't find any mail apps", 0);
        }
        return hasSend;
    }
}
