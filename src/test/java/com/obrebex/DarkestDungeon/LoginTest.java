/*
 * Tests of Main's two sign-in paths and of logout, checked through the "UnitySendMessage" lines
 * that Harness collects. A sign-in either answers at once or starts a screen for a result. In the
 * second case answer() plays that screen's reply. The games.player system property decides which
 * case the games sign-in takes. It is cleared after each test so it cannot leak into the next one.
 */
package com.obrebex.DarkestDungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.engine.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@After
	public void clearPlayer() {
		System.clearProperty("games.player");
	}

	// Starts the app and sets aside the permission request it makes at start.
	private static Main start() {
		Main main = Harness.start();
		// Without this pop, answer() would take the startup permission request as the sign-in
		// screen.
		shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	// Answers the next screen the app started for a result, as the console does.
	private static void answer(Main main, int resultCode, String user) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Intent data = new Intent();
		// With a null user the result has no extras. The facebook path reports that case as "login
		// result has no user".
		if (user != null)
			data.putExtra("user", user);
		shadowOf(main).receiveResult(started.intent, resultCode, data);
		Harness.idle();
	}

	private static int count(String message) {
		// Counts exact matches only. A message sent twice gives 2, and a line with other trailing
		// text does not match.
		return (int) Harness.printed().stream().filter(("UnitySendMessage " + message)::equals).count();
	}

	@Test
	public void playGamesLoginSendsThePlayerId() {
		System.setProperty("games.player", "p42");
		Main main = start();
		assertTrue(main.CanLoginWithOther());
		main.CallLoginOther();
		Harness.idle();
		assertTrue(Harness.sent("Window Manager OnPlatformLoginSuccess googleplayproxy_p42"));
		// With the property set, the player id p42 comes back as googleplayproxy_p42 and no
		// sign-in screen is started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void playGamesSignInScreenCancelledOrStillWithoutPlayerFailsOnce() {
		Main main = start();
		main.CallLoginOther();
		Harness.idle();
		// A cancel, and later an OK with no player, each give one OnPlatformLoginFail with an
		// empty argument. The count reaches 2 and no success line appears.
		answer(main, Activity.RESULT_CANCELED, null);
		assertEquals(1, count("Window Manager OnPlatformLoginFail "));

		main.CallLoginOther();
		Harness.idle();
		answer(main, Activity.RESULT_OK, null);
		assertEquals(2, count("Window Manager OnPlatformLoginFail "));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(Harness.printed().stream().anyMatch(l -> l.contains("OnPlatformLoginSuccess")));
	}

	@Test
	public void facebookLoginSendsUserCancelOrError() {
		Main main = start();
		assertTrue(main.CanLoginWithFacebook());
		// The facebook call is answered with no idle in between. The user extra "u7" comes back as
		// facebookproxy_u7.
		main.CallLoginWithFacebook();
		answer(main, Activity.RESULT_OK, "u7");
		assertTrue(Harness.sent("Window Manager OnPlatformLoginSuccess facebookproxy_u7"));
		main.CallLoginWithFacebook();
		answer(main, Activity.RESULT_CANCELED, null);
		assertTrue(Harness.sent("Window Manager OnPlatformLoginFail cancel"));
		main.CallLoginWithFacebook();
		answer(main, Activity.RESULT_OK, null);
		assertTrue(Harness.sent("Window Manager OnPlatformLoginFail login result has no user"));
	}

	@Test
	public void logoutAnswersOnlyKnownPrefixes() {
		System.setProperty("games.player", "p42");
		Main main = start();
		// This logout comes before any login and still answers, so the expected count of 2
		// includes it. The facebookproxy_ prefix also answers with no facebook login, while
		// "other_1" sends nothing.
		main.LogoutAccount("googleplayproxy_p42");
		main.CallLoginOther();
		Harness.idle();
		main.LogoutAccount("googleplayproxy_p42");
		main.LogoutAccount("facebookproxy_u7");
		main.LogoutAccount("other_1");
		assertEquals(2, count("Window Manager OnPlatfromLogout googleplayproxy_p42"));
		assertTrue(Harness.sent("Window Manager OnPlatfromLogout facebookproxy_u7"));
		assertFalse(Harness.printed().stream().anyMatch(l -> l.contains("other_1")));
	}
}
