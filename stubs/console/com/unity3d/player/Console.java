/*
 * Console that plays the Unity engine's and the player's part under Robolectric: it starts the
 * launcher activity, calls its public methods by name from standard input, answers its requests
 * and prints what the app shows the player. Run it with `mvn -q test-compile exec:java`.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obrebex.DarkestDungeon.Main;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Console {
	private Activity activity;
	private Dialog lastDialog;
	private int toasts;
	private int logged;
	private boolean finished;
	private ShadowActivity.IntentForResult lastForResult;
	private final Set<Notification> notifications = new HashSet<Notification>();

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// TimeAlarm keeps its reminders under /data/data/<package>, as on a device; each start is a fresh install.
		File alarms = new File("/data/data/" + Main.class.getPackage().getName() + "/alarm/time.dat");
		alarms.getParentFile().mkdirs();
		alarms.delete();
		ShadowAlarmManager.setAutoSchedule(true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		activity = controller.get();
		// As on a device, starting what no installed app handles fails; this one has a browser.
		shadowOf(activity.getApplication()).checkActivities(true);
		install("com.android.browser", links("http", "https"));
		install("android", new IntentFilter(Intent.ACTION_CHOOSER));
		// and the sign-in screens of Play services and of the Facebook stand-in.
		install("com.google.android.gms", new IntentFilter("com.google.android.gms.games.SIGN_IN"));
		install("com.facebook.login", new IntentFilter("com.facebook.LOGIN"));
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			List<String> words = split(line);
			if (words.isEmpty())
				continue;
			System.out.println("> " + line);
			try {
				command(words.get(0), words.subList(1, words.size()));
				report();
			} catch (Exception e) {
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		controller.pause().stop().destroy();
		report();
	}

	private void command(String name, List<String> args) throws Exception {
		String rest = String.join(" ", args);
		switch (name) {
			case "click":
				click(rest);
				break;
			case "type":
				field(lastDialog.getWindow().getDecorView()).setText(rest);
				break;
			case "result":
				Intent data = new Intent();
				for (String pair : args.subList(1, args.size()))
					data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				shadowOf(activity).receiveResult(lastForResult.intent,
						args.get(0).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				break;
			case "grant":
			case "deny":
				permissions(name.equals("grant"));
				break;
			case "install":
				// An installed app takes shares, mail and the links of its own and the web's schemes.
				IntentFilter links = links("http", "https", "market", "mailto", "twitter", "fb");
				links.addAction(Intent.ACTION_SENDTO);
				install(rest, links, new IntentFilter(Intent.ACTION_SEND, "*/*"));
				break;
			case "key":
				if (rest.equals("home")) {
					activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
				} else {
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
				break;
			default:
				call(name, args);
		}
	}

	// Calls the activity's public method of that name, static or not, and prints what it returns;
	// parameters past the given arguments get null.
	private void call(String name, List<String> args) throws Exception {
		Method method = null;
		for (Method m : activity.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() >= args.size()
					&& (method == null || m.getParameterCount() < method.getParameterCount()))
				method = m;
		if (method == null) {
			System.out.println("no method " + name + " with " + args.size() + " arguments");
			return;
		}
		Object[] values = new Object[method.getParameterCount()];
		for (int i = 0; i < args.size(); i++) {
			Class<?> type = method.getParameterTypes()[i];
			String arg = args.get(i);
			values[i] = type == int.class ? Integer.parseInt(arg) : type == long.class ? Long.parseLong(arg)
					: type == boolean.class ? (Object) Boolean.parseBoolean(arg) : arg;
		}
		Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, values);
		if (method.getReturnType() != void.class)
			System.out.println(result instanceof byte[] ? "byte[" + ((byte[]) result).length + "]" : String.valueOf(result));
	}

	private void click(String text) {
		for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			Button button = ((AlertDialog) lastDialog).getButton(which);
			if (button != null && lastDialog.isShowing() && button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		System.out.println("no button " + text);
	}

	// Makes the app present, with an activity that takes what the filters name.
	private void install(String pkg, IntentFilter... filters) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager manager = shadowOf(activity.getPackageManager());
		manager.installPackage(info);
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		manager.addActivityIfNotPresent(component);
		for (IntentFilter filter : filters) {
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			manager.addIntentFilterForActivity(component, filter);
		}
	}

	private static IntentFilter links(String... schemes) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		for (String scheme : schemes)
			filter.addDataScheme(scheme);
		return filter;
	}

	private void permissions(boolean granted) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (granted)
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	// Runs the app's pending work, then prints each new dialog, toast, started activity, line of the ad
	// manager's log and notification.
	private void report() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			StringBuilder line = new StringBuilder("dialog:");
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				line.append(" ").append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage()).append(" |");
				for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
					if (alert.getButton(which) != null && alert.getButton(which).getText().length() > 0)
						line.append(" [").append(alert.getButton(which).getText()).append("]");
			}
			System.out.println(line);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null;)
			System.out.println("activity: " + describe(intent));
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;)
			if (started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()))
				lastForResult = started;
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Wedo1AdMgr");
		for (; logged < log.size(); logged++)
			System.out.println("ads: " + log.get(logged).msg);
		if (activity.isFinishing() && !finished) {
			finished = true;
			System.out.println("activity finished");
		}
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications())
			if (notifications.add(n))
				System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | "
						+ n.extras.get(Notification.EXTRA_TEXT));
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null)
			s.append(" data=").append(intent.getData());
		if (intent.getPackage() != null)
			s.append(" package=").append(intent.getPackage());
		if (intent.getComponent() != null)
			s.append(" component=").append(intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				s.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		return s.toString();
	}

	private static EditText field(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	// Splits a line into words; double quotes group words.
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}
}
