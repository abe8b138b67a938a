/*
 * Builds the launch intent for ActivitySplash, writing the What, Title, ErrorResponse, token and
 * userId keys that LoginIntent.transferLoginExtras later reads from another intent.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.ui.activities.ActivitySplash;

public class SplashIntent extends IntentLauncher {

	public SplashIntent(Context context) {
		super(context);
	}

	@Override
	protected Class getActivityClass() {
		return ActivitySplash.class;
	}
	
	@Override
	public String getAction() {
		return null;
	}

	public void setWhat(String value) {
		// A non-empty What is what makes transferLoginExtras copy the other values.
		getLaunchIntent().putExtra("What", value);
	}

	public void setTitle(String value) {
		getLaunchIntent().putExtra("Title", value);
	}

	public void setErrorResponse(int value) {
		getLaunchIntent().putExtra("ErrorResponse", value);
	}

	public void setToken(String value) {
		getLaunchIntent().putExtra("token", value);
	}

	public void setUserId(String value) {
		getLaunchIntent().putExtra("userId", value);
	}
}
