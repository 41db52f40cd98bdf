/*
 * Stand-in for the publisher SDK's serial number screen: a dialog where the player types a code;
 * OK asks the listener whether it is valid and reports code 1 with "ok", or 0 with "invalid".
 */
package com.wedo1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class SerialNum {
	private final Activity mActivity;
	private final SerialResultListener mListener;

	public SerialNum(Activity activity, SerialResultListener listener, int version) {
		mActivity = activity;
		mListener = listener;
		Log.i("Wedo1Ad", "serial number version " + version);
	}

	public void Show() {
		final EditText edit = new EditText(mActivity);
		new AlertDialog.Builder(mActivity).setTitle("Serial number").setView(edit)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code = edit.getText().toString();
						boolean valid = mListener.OnQueryCodeValid(code);
						mListener.OnResult(code, valid ? 1 : 0, (valid ? "ok" : "invalid").getBytes());
					}
				}).setNegativeButton("Cancel", null).create().show();
	}
}
