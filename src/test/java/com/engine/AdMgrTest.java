/*
 * Drives the ad, promotion, video, serial-number and analytics paths end to end under Robolectric:
 * Harness starts Main, advances the main looper so delayed loads run, and the tests check the
 * lines sent to Unity or printed, together with WDKernel's answers. The tests that build AdMgr
 * objects directly use config, an AdMgr whose every configuration key returns one given string, to
 * steer how the wrappers pick their index and key.
 */
package com.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.obrebex.DarkestDungeon.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {
	static final String ADMOB_FULL = "ca-app-pub-3940256099942544/1033173712";

	/**
	 * Every key gets the same value, so GetCfgInt also parses it; "3@abc" fails to parse and falls
	 * back to each default.
	 */
	static AdMgr config(final String admobFull) {
		return new AdMgr() {
			@Override
			public String GetCfgString(String key, Context c) {
				return admobFull;
			}
		};
	}

	@Test
	public void fullAdsShowByIndexCountHideAndStayOffWhenDisabled() {
		Harness.start();
		// The two seconds let the posted loads finish before anything is shown.
		Harness.later(2);
		// AdMob ([admob_full]1) comes before Unity Ads ([unity_full]2) and the promotion (a counter id).
		WDKernel.ShowFullSceneAd();
		Harness.idle();
		assertTrue(Harness.printed().contains("AdMob interstitial " + ADMOB_FULL));
		assertTrue(Harness.printed().contains("Analytics ads item_name=Admob:" + ADMOB_FULL));
		assertEquals(1, WDKernel.FullSceneAdShowTimes());
		// With ads disabled, the test expects no further show, so the count stays at 1.
		WDKernel.DisableAd();
		WDKernel.ShowFullSceneAd();
		Harness.idle();
		assertEquals(1, WDKernel.FullSceneAdShowTimes());
		WDKernel.EnableAd();
		WDKernel.ShowSelfAd();
		Harness.idle();
		assertTrue(WDKernel.IsFullScreenAdShowing());
		WDKernel.HideFullSceneAd();
		Harness.idle();
		assertFalse(WDKernel.IsFullScreenAdShowing());
	}

	@Test
	public void rewardedVideoReachesUnity() {
		Harness.start();
		// Five seconds cover the delayed Unity Ads initialization and load.
		Harness.later(5);
		assertTrue(WDKernel.IsVideoADReady());
		WDKernel.ShowVideoAD();
		Harness.idle();
		assertTrue(Harness.sent("AdsManager OnVideoAdCompleted true"));
	}

	@Test
	public void selfAdDataReachesUnityAndShows() throws Exception {
		Main main = Harness.start();
		Harness.later(1);
		assertTrue(Harness.sent("AdsManager OnSetWD1Ad 0;Sample Quest;Try our other game, free to play.;"
				+ "https://play.google.com/store/apps/details?id=com.example.samplequest"));
		// The promotion image bytes are expected to equal the share.jpg asset.
		assertArrayEquals(main.getAssets().open("share.jpg").readAllBytes(), WDKernel.GetAdBuff());
		assertTrue(WDKernel.IsSelfAdReady());
		WDKernel.ShowSelfAd();
		Harness.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void configValuesComeFromTheAsset() {
		Harness.start();
		assertEquals("https://moregames.example/", WDKernel.GetCfgValue("moregames_url"));
		assertEquals(1, WDKernel.GetMoreGamesVersion());
	}

	String enterSerial(String code) {
		WDKernel.ShowSerialNumUI();
		Harness.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		// The serial result is expected as the last printed line after the OK button is clicked.
		return Harness.printed().get(Harness.printed().size() - 1);
	}

	@Test
	public void serialNumberResultTellsValidFromInvalid() {
		Harness.start();
		WDKernel.SetValidSerialNum(true);
		assertEquals("UnitySendMessage AdsManager GetSerialResult [serialNum]AB12[resCode]1[resVal]ok", enterSerial("AB12"));
		WDKernel.SetValidSerialNum(false);
		assertEquals("UnitySendMessage AdsManager GetSerialResult [serialNum]ZZ[resCode]0[resVal]invalid", enterSerial("ZZ"));
	}

	@Test
	public void analyticsEventIsSent() {
		Harness.start();
		WDKernel.SendGoogleAnyMsg("level_up", "boss");
		Harness.idle();
		assertTrue(Harness.printed().contains("Analytics level_up item_name=boss"));
	}

	@Test
	public void failedAdmobLoadIsRetried() {
		Main main = Harness.start();
		AdMgr mgr = new AdMgr();
		AdmobFull full = new AdmobFull("unit", mgr, main, false);
		mgr.AddFullAd(full);
		Harness.idle();
		// After this failure, the test expects a new load within 11 seconds, so the later show
		// succeeds once.
		full.listener.onAdFailedToLoad(3);
		Harness.later(11);
		mgr.showFullAd(true);
		Harness.idle();
		assertEquals(1, mgr.fullAdShowTimes);
	}

	@Test
	public void unityFullWithoutConfigTakesAFullAdId() {
		Main main = Harness.start();
		AdMgr mgr = config("");
		UnityFull full = new UnityFull("game", "video", mgr, main);
		// With an empty value, the id comes from a counter, which starts at 100.
		assertEquals(100, full.index);
		// Still 100 here, because the full ad took its id from the full-ad counter, not the video
		// one.
		assertEquals(100, mgr.GetVideoAdIdCounter());
	}

	@Test
	public void videosTakeTurnsByIndexAndShowLimit() {
		Harness.start();
		Harness.later(5);
		// Showing five times with a play limit of 2 traces showVideoAd: AdMob plays twice until
		// its count reaches 2, then Unity twice, then, with both at the limit, the ready video
		// with the lowest index, AdMob.
		for (int i = 0; i < 5; i++) {
			WDKernel.ShowVideoAD();
			Harness.later(1);
		}
		List<String> shown = new ArrayList<String>();
		for (String line : Harness.printed())
			if (line.startsWith("AdMob rewarded") || line.startsWith("UnityAds"))
				shown.add(line.startsWith("AdMob") ? "A" : "U");
		// AdMob ([admob_video]1) before Unity ([unity_video]2), each up to 2 plays, then AdMob again.
		assertEquals(List.of("A", "A", "U", "U", "A"), shown);
	}

	@Test
	public void admobFullIndexAndKeyFromConfig() {
		Main main = Harness.start();
		// Each wrapper has its own AdMgr, so every fallback id is a fresh counter's 100.
		AdmobFull parsed = new AdmobFull("unit", config("3@abc"), main, false);
		AdmobFull noNumber = new AdmobFull("unit", config("x@y"), main, false);
		AdmobFull noAt = new AdmobFull("unit", config("7"), main, false);
		Harness.idle();
		assertEquals("abc", parsed.mKey);
		assertEquals(3, parsed.index);
		// Without a number before the @, the constructor keeps the passed key and takes a counter
		// id.
		assertEquals("unit", noNumber.mKey);
		assertEquals(100, noNumber.index);
		assertEquals(100, noAt.index);
	}
}
