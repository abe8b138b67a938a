/*
 * Holds one Intent for a subclass to launch. The Intent is built from an explicit activity class,
 * from the subclass's getActivityClass and getAction, or taken ready-made. Callers then add extras
 * or flags and read it back through getIntent or getLaunchIntent. Because getActivityClass is
 * abstract, the class passed to the first constructor is stored but does not change what
 * getActivityClass returns.
 */
package com.zenvitor.android.common.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class IntentLauncher {
	private Intent intent;
	private Class activityClass;

	public IntentLauncher(Context context, Class activity) {
		this.activityClass = activity;
		intent = new Intent(context, activity);
	}

	/**
	 * getActivityClass and getAction run during construction, before the subclass's own fields are
	 * initialized, so overrides should not depend on those fields.
	 */
	public IntentLauncher(Context context) {
		// With no class, the result is an implicit intent carrying only the action.
		if (getActivityClass() != null) {
			intent = new Intent(context, getActivityClass());
			intent.setAction(getAction());
		} else
			intent = new Intent(getAction());
	}

	public IntentLauncher(Intent intent) {
		this.intent = intent;
	}

	protected abstract Class getActivityClass();

	protected String getAction() {
		return null;
	}

	protected Intent getLaunchIntent() {
		return intent;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setFlagsNewTask() {
		// setFlags replaces any flags already set, unlike withFlags, which adds to them.
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	public Intent withExtras(Bundle bundle) {
		// Merges the bundle into the existing extras and returns the same Intent for chaining.
		intent.putExtras(bundle);
		return intent;
	}

	public Intent withFlags(int flags) {
		return intent.addFlags(flags);
	}
}
