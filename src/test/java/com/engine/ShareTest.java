/*
 * Robolectric tests of WDKernel's static helpers for dialogs, toasts, links, mail and sharing,
 * each run on a fresh Main built in @Before. A test calls a helper, calls Harness.idle, and then
 * reads the shadows: the latest dialog or toast, or started intents taken one at a time through
 * next(). Whether an app counts as present is set per test by install(). Shared images are checked
 * by size against the share.jpg asset, read through the content URI the intent carries.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obrebex.DarkestDungeon.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The store page of this app's package. Score and fix-tool share texts are expected to end
	 * with it.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.obrebex.DarkestDungeon";
	Main main;

	@Before
	public void start() {
		main = Harness.start();
	}

	/**
	 * Pops one started activity, or gives null when none is left. The tests read the newest start
	 * first. For example, after ShowLink(example) and then ShowLink(STORE), the first next() gives
	 * the STORE intent.
	 */
	Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Registers only a bare PackageInfo with no activities. That is enough for the presence checks
	 * these tests rely on.
	 */
	void install(String pkg) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		shadowOf(main.getPackageManager()).installPackage(pi);
	}

	// the shared image is the asset, readable through the FileProvider by the receiving app
	void assertImage(Intent share) throws Exception {
		// The stream must be a content URI under the androidx.multidex.fileProvider authority and
		// the cache path. The intent must also grant read access so the receiving app can open it.
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://androidx.multidex.fileProvider/cache/share.jpg", image.toString());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Queries the SIZE column through the app's own resolver and compares it with the asset's
		// byte count. The cached copy must therefore match the whole asset.
		try (Cursor file = main.getContentResolver().query(image, null, null, null, null); InputStream asset = main.getAssets().open("share.jpg")) {
			file.moveToFirst();
			assertEquals(asset.readAllBytes().length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void messageBoxShowsTitleAndText() {
		WDKernel.showMessageBox("Title", "Text");
		Harness.idle();
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tipsAreShortForZeroAndLongOtherwise() {
		// A duration of 0 gives LENGTH_SHORT; the later call with 3 gives LENGTH_LONG.
		WDKernel.ShowTips("short", 0);
		Harness.idle();
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		WDKernel.ShowTips("long", 3);
		Harness.idle();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void rateDialogOkOpensTheStore() {
		// With the store package installed, the OK button's intent is expected to keep the given
		// market URL and be pinned to that package.
		install("com.android.vending");
		WDKernel.ShowRateDlg("Rate", "Like it?", "market://details?id=x");
		Harness.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
		Intent store = next();
		assertEquals("market://details?id=x", store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
	}

	@Test
	public void storeLinksArePinnedToPlayOnlyWhenItIsInstalled() {
		// ShowLink(null) must not throw. Before the store app exists, the store link is expected
		// to open with no package.
		WDKernel.ShowLink(null);
		WDKernel.ShowLink(STORE);
		Harness.idle();
		assertNull(next().getPackage());
		install("com.android.vending");
		// After the install only the store URL is pinned; the plain web link stays unpinned. The
		// STORE start is read first because it is newer.
		WDKernel.ShowLink("https://example.com/");
		WDKernel.ShowLink(STORE);
		Harness.idle();
		Intent pinned = next();
		assertEquals(STORE, pinned.getDataString());
		assertEquals("com.android.vending", pinned.getPackage());
		assertNull(next().getPackage());
	}

	@Test
	public void snsLinksUseTheAppWhenInstalledAndTheWebOtherwise() {
		String plus = "https://plus.google.com/100000000000000000001/";
		// Rows by platform index 0 to 2 hold four entries. They are the package, the URL used
		// while it is missing, the URL used once it is installed, and the package the app intent
		// must name (null in the first two rows).
		String[][] sns = {{"com.twitter.android", "https://twitter.com/#!/examplestudio", "twitter://user?screen_name=examplestudio", null},
				{"com.facebook.katana", "https://facebook.com/examplestudio", "fb://page/100000000000001", null},
				{"com.google.android.apps.plus", plus, plus, "com.google.android.apps.plus"}};
		// Each pass checks the web form first, then installs that package and calls again.
		// Installs carry over to the later indices.
		for (int pt = 0; pt < 3; pt++) {
			WDKernel.OpenSNSUrl(pt);
			Harness.idle();
			Intent web = next();
			assertEquals(sns[pt][1], web.getDataString());
			assertNull(web.getPackage());
			install(sns[pt][0]);
			WDKernel.OpenSNSUrl(pt);
			Harness.idle();
			Intent app = next();
			assertEquals(sns[pt][2], app.getDataString());
			assertEquals(sns[pt][3], app.getPackage());
		}
	}

	@Test
	public void mailGoesToAMailAppOrToastsThatThereIsNone() throws Exception {
		// With activity checking on, a start that nothing resolves fails. With no mailto handler,
		// the first call is therefore expected only to toast.
		shadowOf(main.getApplication()).checkActivities(true);
		WDKernel.MailSendTo("me@mail.example", "Subject", "Body");
		Harness.idle();
		assertEquals("Can't find any mail apps", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mailto");
		// Adds an activity that takes SENDTO with the mailto scheme in the default category, so
		// the second call resolves.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, filter);
		WDKernel.MailSendTo("me@mail.example", "Subject", "Body");
		Harness.idle();
		Intent sent = next();
		assertEquals("mailto:me@mail.example", sent.getDataString());
		assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAppSendsTitleAndMessageToTheTool() {
		// Title and message are joined with no separator added: "Title: " and "message" give
		// "Title: message".
		WDKernel.ShareApp("com.whatsapp", "Title: ", "message");
		Harness.idle();
		Intent sent = next();
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("Title: message", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scoreShareFillsTheTemplateAndLetsThePlayerPick() throws Exception {
		// The score 42 is placed into the template. The share itself travels as EXTRA_INTENT
		// inside an ACTION_CHOOSER intent.
		WDKernel.ShowShareFromScore("42");
		Harness.idle();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I'm playing Game, I got new score :42 , " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
		assertImage(share);
	}

	@Test
	public void fixToolShareTakesTheTemplateOfTheLanguageOrTheGivenMessage() throws Exception {
		// The template follows the default locale at the moment of the call. The first share is
		// made under CHINA, the other two under US.
		Locale.setDefault(Locale.CHINA);
		WDKernel.ShareAppFixTool("com.whatsapp", null);
		Harness.idle();
		Intent zh = next();
		Locale.setDefault(Locale.US);
		// A non-null message replaces the template, and null takes the locale's template. The null
		// share is newer, so next() returns it before "Come and play".
		WDKernel.ShareAppFixTool("com.whatsapp", "Come and play");
		WDKernel.ShareAppFixTool("com.whatsapp", null);
		Harness.idle();
		assertEquals("com.whatsapp", zh.getPackage());
		assertEquals("一起来玩 Game, " + STORE, zh.getStringExtra(Intent.EXTRA_TEXT));
		assertImage(zh);
		assertEquals("I'm playing Game, " + STORE, next().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Come and play", next().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fixToolUrlShareLinksTheGivenUrl() throws Exception {
		WDKernel.ShareAppFixToolUrl("com.facebook.katana", "https://share.example/s");
		Harness.idle();
		Intent sent = next();
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals("I'm playing Game, https://share.example/s", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertImage(sent);
	}

	@Test
	public void shareToolAndAppChecksSeeInstalledApps() {
		// Both checks are false before the bare install and true after it.
		assertFalse(WDKernel.hasShareTool("com.whatsapp"));
		assertFalse(WDKernel.HasApp("com.whatsapp"));
		install("com.whatsapp");
		assertTrue(WDKernel.hasShareTool("com.whatsapp"));
		assertTrue(WDKernel.HasApp("com.whatsapp"));
	}

	@Test
	public void moreGamesShowsTheConfiguredPage() {
		// There is no idle before reading the start. The test then builds the page from the
		// captured intent and expects its WebView, the first content child, to have loaded the
		// moregames_url config value.
		WDKernel.ShowMoreGames();
		Intent open = next();
		assertEquals(EngineMoreGames.class.getName(), open.getComponent().getClassName());
		EngineMoreGames games = Robolectric.buildActivity(EngineMoreGames.class, open).setup().get();
		WebView page = (WebView) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(WDKernel.GetCfgValue("moregames_url"));
		assertEquals(WDKernel.GetCfgValue("moregames_url"), shadowOf(page).getLastLoadedUrl());
	}
}
