/*
 * Robolectric tests of the launcher activity's startup and of WDKernel's quit flow. Each test
 * starts Main through Harness, drives it with a permission result, key event, home broadcast or
 * WDKernel call, and then reads what the Android shadows recorded. Probe subclasses Main to count
 * ad-manager starts and to capture denied permissions.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obrebex.DarkestDungeon.Main;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {
	/**
	 * Counts StartAdMgr calls while still running Main's own. It keeps the list given to
	 * onPermissionDenied without passing it on to Main.
	 */
	public static class Probe extends Main {
		int starts;
		List<String> denied;

		@Override
		protected void StartAdMgr() {
			starts++;
			super.StartAdMgr();
		}

		@Override
		protected void onPermissionDenied(List<String> perms) {
			denied = perms;
		}
	}

	@Test
	public void startShowsUnityAsksPermissionsAndArmsTheReminder() {
		Main main = Harness.start();
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		// Startup is expected to make one request naming six permissions and to have scheduled an
		// alarm already.
		assertEquals(6, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
		assertNotNull(shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
	}

	@Test
	public void onlyAFullGrantStartsTheAdManager() {
		Probe probe = Harness.start(Probe.class);
		String[] asked = {"a", "b"};
		// After this mixed answer, starts stays at one and only "b" is reported denied. The full
		// grant that follows brings starts to two.
		probe.onRequestPermissionsResult(100001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(1, probe.starts);
		assertEquals(List.of("b"), probe.denied);
		probe.onRequestPermissionsResult(100001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(2, probe.starts);
	}

	@Test
	public void backAndHomeKeysReachTheAds() {
		Main main = Harness.start();
		List<String> calls = new ArrayList<String>();
		// A dynamic proxy implements FullAdObj and records the name of each method called on it.
		// Methods returning boolean answer false; all others answer null.
		main.admgr.AddFullAd((FullAdObj) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FullAdObj.class},
				(proxy, method, args) -> {
					calls.add(method.getName());
					return method.getReturnType() == boolean.class ? false : null;
				}));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Home is sent as the close-system-dialogs broadcast with reason "homekey", which the test
		// expects to reach OnHome.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Harness.idle();
		assertTrue(calls.contains("OnBackPress"));
		assertTrue(calls.contains("OnHome"));
	}

	@Test
	public void quitShowsTheQuitAdOrTheExitDialogInTheLanguage() {
		Main main = Harness.start();
		WDKernel.ShowQuitAd(true);
		Harness.idle();
		AlertDialog quitAd = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quitAd.isShowing());
		// The dialog created under the Chinese default is expected in Chinese even though the
		// locale is back to US when it is read. The next call then gives "exit?".
		Locale.setDefault(Locale.CHINESE);
		WDKernel.ShowQuitAd(false);
		Harness.idle();
		Locale.setDefault(Locale.US);
		assertEquals("是否确定要退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		WDKernel.ShowQuitAd(false);
		Harness.idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("exit?", shadowOf(exit).getMessage());
		// The negative button of the exit dialog is expected to finish the activity.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		assertTrue(main.isFinishing());
	}
}
