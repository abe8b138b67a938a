// Stand-in for com.facebook.share.widget.AppInviteDialog of the Facebook SDK. Without the Facebook
// app the invite dialog cannot show: canShow() is false, and show() only logs that.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static boolean canShow() {
		return false;
	}

	public static void show(Activity activity, AppInviteContent content) {
		Log.w("AppInviteDialog", "Facebook app invites are not available: " + content.getApplinkUrl());
	}
}
