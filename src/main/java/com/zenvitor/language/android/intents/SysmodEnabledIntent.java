/*
 * Describes an intent addressed by a fixed action string, not by an activity class.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.IntentLauncher;

public class SysmodEnabledIntent extends IntentLauncher {
	
	public SysmodEnabledIntent(Context context) {
		super(context);
	}

	@Override
	protected Class getActivityClass() {
		return null;
	}

	@Override
	public String getAction() {
		// The action alone identifies this intent, since getActivityClass returns null.
		return "com.zenvitor.android.sysmod.enabled";
	}

}
