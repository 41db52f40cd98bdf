/*
 * Starts the app's launcher activity under Robolectric as the engine does, runs the app's pending
 * work and keeps the lines it sends to Unity.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.obrebex.DarkestDungeon.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Harness {
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public static Main start() {
		return start(Main.class);
	}

	public static <T extends Main> T start(Class<T> activity) {
		File alarms = new File("/data/data/com.obrebex.DarkestDungeon/alarm/time.dat");
		alarms.getParentFile().mkdirs();
		alarms.delete();
		ShadowAlarmManager.setAutoSchedule(true);
		out.reset();
		System.setOut(new PrintStream(out, true));
		try {
			// FileProvider keeps the roots of the first app it served; each test has a new app.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		T main = Robolectric.buildActivity(activity).setup().get();
		idle();
		// Leaves out the permission request, so the started activities are the test's own.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// Lines printed since start(), e.g. "UnitySendMessage AdsManager OnVideoAdCompleted true".
	public static List<String> printed() {
		List<String> lines = new ArrayList<String>();
		for (String line : out.toString().split("\n"))
			lines.add(line);
		return lines;
	}

	public static boolean sent(String message) {
		return printed().contains("UnitySendMessage " + message);
	}
}
