/*
 * Stand-in for the publisher's SDK and its servers: its configuration is the app's asset
 * adcfg.txt, its promotions are dialogs built from that configuration and the app's asset images,
 * and its reminders are local notifications.
 */
package com.wedo1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.engine.TimeAlarm;

import java.io.IOException;
import java.io.InputStream;

public class Ad {
	private static Context sContext;

	public static void Init(Context context, String id, String packet) {
		sContext = context.getApplicationContext();
		Log.i("Wedo1Ad", "Init " + id + " " + packet);
	}

	public static byte[] ReadAsset(String name) throws IOException {
		InputStream in = sContext.getAssets().open(name);
		byte[] buffer = new byte[in.available()];
		in.read(buffer);
		in.close();
		return buffer;
	}

	// key without brackets: "update_url" is the value of the line "[update_url]..."
	public static String GetCfgValue(String key) {
		try {
			return TimeAlarm.GetString(new String(ReadAsset("adcfg.txt")), "[" + key + "]");
		} catch (IOException e) {
			return null;
		}
	}

	public static long GetVersionTime() {
		return Long.parseLong(GetCfgValue("version_time"));
	}

	public static void SetJniAd(int flag, boolean portrait) {
		Log.i("Wedo1Ad", "SetJniAd " + flag + " portrait " + portrait);
	}

	public static void ShowNotification(Context context, String text, PendingIntent intent, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("wedo1", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
		nm.notify(id, new Notification.Builder(context, "wedo1")
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build());
	}

	public static void ShowQuitAd(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(GetCfgValue("wd1_name")).setMessage(GetCfgValue("wd1_desc"))
				.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).create().show();
	}

	// The promotion: the image above the description; Open goes to the link.
	public static AlertDialog ShowSelfAd(final Activity activity, String name, String desc, final String url, byte[] image, byte[] icon) {
		ImageView view = new ImageView(activity);
		view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(name).setMessage(desc).setView(view)
				.setIcon(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length)))
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("Close", null).create();
		dlg.show();
		return dlg;
	}
}
