/*
 * Engine side of sharing: hands text, or text with an image Uri from ShareFileUtil, to one named
 * package or to a chooser. Templates are filled with the app's label (%1$s), a link (%2$s) and,
 * for scores, the score (%3$s).
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ShareUtil
{
	static String getAppName(Activity activity)
	{
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	static String getStoreUrl(Activity activity)
	{
		return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}

	public static void shareDirect(Activity activity, String sharetool, String text)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setPackage(sharetool);
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// 分享分数,由玩家选择应用
	public static void share(Activity activity, String template, String score, Uri file)
	{
		try
		{
			String text = String.format(template, getAppName(activity), getStoreUrl(activity), score);
			activity.startActivity(Intent.createChooser(imageIntent(text, file), null));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void fixtoolshare(String sharetool, Activity activity, String msg, Uri file)
	{
		sendTo(activity, sharetool, msg, getStoreUrl(activity), file);
	}

	// A non-null msg replaces the template; either is filled with url as the link.
	public static void fixtoolshareurl(String sharetool, String url, Activity activity, String template, String msg, Uri file)
	{
		sendTo(activity, sharetool, msg == null ? template : msg, url, file);
	}

	private static void sendTo(Activity activity, String sharetool, String template, String url, Uri file)
	{
		try
		{
			Intent intent = imageIntent(String.format(template, getAppName(activity), url), file);
			intent.setPackage(sharetool);
			activity.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Intent imageIntent(String text, Uri file)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	// 检测是否安装了某个应用
	public static boolean hasApp(Context context, String packagename)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(packagename, 0) != null;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
