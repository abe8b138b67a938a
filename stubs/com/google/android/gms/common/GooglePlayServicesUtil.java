// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services: the
// error dialog says that Google Play services are not available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are not available on this device (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
