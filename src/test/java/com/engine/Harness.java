/*
 * Starts the app's launcher activity under Robolectric as the engine does, runs the app's pending
 * work and keeps the lines it sends to Unity.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrebex.DarkestDungeon.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
		T main = Robolectric.buildActivity(activity).setup().get();
		idle();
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
