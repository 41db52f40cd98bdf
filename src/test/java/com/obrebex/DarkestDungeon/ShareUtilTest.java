/*
 * Tests of Main's share helpers, its contact-info string, SignUtils.getParmters and
 * ShareUtil.isRoot. Probe records the argument of shareText before the real call, which shows when
 * shareBySms has fallen back to it. handles() registers a fake activity for one action and
 * optional MIME type, and each call widens what resolves before the next shareBySms.
 */
package com.obrebex.DarkestDungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.engine.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	public static class Probe extends Main {
		String fallback;

		@Override
		public void shareText(String url) {
			fallback = url;
			super.shareText(url);
		}
	}

	/**
	 * Filters accumulate on the same pkg.Share component across calls. A null type leaves the
	 * filter without a data type, so it matches only intents that have no type.
	 */
	static void handles(Main main, String pkg, String action, String type) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Share");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null)
			filter.addDataType(type);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	@Test
	public void shareBySmsFallsBackFromTextToImageToShareText() throws Exception {
		Probe main = Harness.start(Probe.class);
		File shot = new File(main.getCacheDir(), "shot.jpg");
		Files.write(shot.toPath(), new byte[]{1, 2});
		// With activity checking on and no handlers registered, shareBySms is expected to pass
		// GetAppUrl to shareText and start nothing.
		shadowOf(main.getApplication()).checkActivities(true);
		main.shareBySms(shot.getPath());
		assertEquals(main.GetAppUrl(), main.fallback);
		assertNull(shadowOf(main).getNextStartedActivity());

		main.fallback = null;
		handles(main, "android", Intent.ACTION_CHOOSER, null);
		handles(main, "com.whatsapp", Intent.ACTION_SEND, "image/*");
		main.shareBySms(shot.getPath());
		Intent image = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", image.getPackage());
		assertEquals("content://androidx.multidex.fileProvider/cache/shot.jpg", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertNull(main.fallback);

		// Once the same package also takes text/plain, text wins. There is a single direct start
		// with GetAppUrl as EXTRA_TEXT and nothing else.
		handles(main, "com.whatsapp", Intent.ACTION_SEND, "text/plain");
		main.shareBySms(shot.getPath());
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals("com.whatsapp", text.getPackage());
		assertEquals(main.GetAppUrl(), text.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareTextTriesWeChatOnlyWhenItIsInstalled() {
		Main main = Harness.start();
		// Without the com.tencent.mm package the call starts nothing. Once installed, the intent
		// names that package's ShareImgUI component explicitly.
		main.shareText("https://share.example/");
		assertNull(shadowOf(main).getNextStartedActivity());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		main.shareText("https://share.example/");
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), sent.getComponent());
		assertEquals("https://share.example/", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contactInfoNamesPackageDeviceVersionAndMemory() {
		Main main = Harness.start();
		long memory = Main.GetDeviceMemory();
		assertTrue(memory > 0);
		// Fields come in this fixed order, with empty email and fb and the test default en/US.
		// Memory is read first so that the same value appears in the expected string.
		assertEquals("email=&fb=&pk=com.obrebex.DarkestDungeon&model=" + Build.MODEL + "&lang=en&count=US&ver=1.0.106&mem=" + memory
				+ "&infover=4.0", main.GetPlayerContactInfo());
	}

	@Test
	public void getParmtersKeepsTheThreeFieldsAfterTheFirstEquals() {
		// Only transdata, signtype and sign are kept. Each is split at its first "=", so ab==
		// keeps its padding and "other" is dropped.
		assertEquals(Map.of("transdata", "{\"id\":1}", "signtype", "RSA", "sign", "ab=="),
				SignUtils.getParmters("transdata={\"id\":1}&signtype=RSA&sign=ab==&other=1"));
	}

	@Test
	public void isRootFindsAnSuBinary() throws Exception {
		// The file is deleted afterwards only if this test created it, so an existing file is left
		// in place.
		File su = new File("/data/local/su");
		su.getParentFile().mkdirs();
		boolean made = su.createNewFile();
		try {
			assertTrue(ShareUtil.isRoot());
		} finally {
			if (made)
				su.delete();
		}
	}
}
