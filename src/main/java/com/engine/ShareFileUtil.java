/*
 * Copies an asset into the cache dir and returns a content Uri for it from the app's FileProvider
 * (authority "androidx.multidex.fileProvider"), so the apps a share reaches can read it.
 */
package com.engine;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareFileUtil
{
	public static Uri getShareFileFromAsset(Activity activity, String name)
	{
		try
		{
			File file = new File(activity.getCacheDir(), name);
			InputStream in = activity.getAssets().open(name);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return FileProvider.getUriForFile(activity, "androidx.multidex.fileProvider", file);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
