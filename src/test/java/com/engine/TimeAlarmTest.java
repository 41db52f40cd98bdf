/*
 * Checks reminder slots 1 and 10: each SetAlarmTime(slot, 60) is followed by Harness.later(90).
 * The test then reads the text of the notification with TimeAlarm.NotifyID and the slot's saved
 * value from TimeAlarm.ReadLocalCfg.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.obrebex.DarkestDungeon.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {
	private static String notified(Main main) {
		Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(TimeAlarm.NotifyID);
		return String.valueOf(n.extras.get(Notification.EXTRA_TEXT));
	}

	@Test
	public void dueSlotPostsItsTextAndSlotsFromTenOnFireOnce() {
		Main main = Harness.start();
		WDKernel.SetAlarmTime(1, 60);
		Harness.later(90);
		assertEquals(main.getString(TimeAlarm.getStringId(main, "wedo1_callback_msg1")), notified(main));
		// Slot 1 keeps a non-zero saved value after firing. Slot 10 is expected to be back at 0.
		assertNotEquals(0L, (long) TimeAlarm.ReadLocalCfg(main)[1]);

		WDKernel.SetAlarmTime(10, 60);
		Harness.later(90);
		assertEquals(main.getString(TimeAlarm.getStringId(main, "wedo1_callback_msg10")), notified(main));
		assertEquals(0L, (long) TimeAlarm.ReadLocalCfg(main)[10]);
	}
}
