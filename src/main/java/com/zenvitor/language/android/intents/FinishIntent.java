/*
 * Builds the intent for ActivityFinish, always with flags that clear the back stack.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.ui.activities.ActivityFinish;

public class FinishIntent extends IntentLauncher {

	public FinishIntent(Context context) {
		super(context);
	}
	
	@Override
	protected Class getActivityClass() {
		return ActivityFinish.class;
	}
	
	@Override
	public String getAction() {
		return null;
	}

	@Override
	public Intent getIntent() {
		Intent intent = super.getIntent();
		// CLEAR_TASK with NEW_TASK leaves the finish activity as the only one in its task;
		// setFlags overwrites whatever flags were set before each call.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
