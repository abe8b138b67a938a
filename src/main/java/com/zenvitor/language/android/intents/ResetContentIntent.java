/*
 * Builds and reads the launch intent for ActivityResetContent, carrying one message string as an
 * extra.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.ui.activities.ActivityResetContent;

public class ResetContentIntent extends IntentLauncher {

	public ResetContentIntent(Context context) {
		super(context);
	}

    public ResetContentIntent(Intent intent) { super(intent); }

	@Override
	protected Class getActivityClass() {
		return ActivityResetContent.class;
	}
	
	@Override
	public String getAction() {
		return null;
	}
	
	public void setMessage(String message) {
		getLaunchIntent().putExtra("Message", message);
	}
	
	public String getMessage() {
		// Null when no message was set.
		return getLaunchIntent().getStringExtra("Message");
	}

}
