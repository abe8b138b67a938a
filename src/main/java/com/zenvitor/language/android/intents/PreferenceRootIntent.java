/*
 * Builds the launch intent for ActivityPreferenceRootSettings, carrying an initiator string and
 * optional pending profile edits. Edits are stored as a JSON string by setProfileEditor and merged
 * back into a caller's ProfileUpdate by applyProfileEditor.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.ui.activities.ActivityPreferenceRootSettings;

public class PreferenceRootIntent extends IntentLauncher {

	public PreferenceRootIntent(Context context) {
		super(context);
	}

	public PreferenceRootIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getActivityClass() {
		return ActivityPreferenceRootSettings.class;
	}

	@Override
	public String getAction() {
		return null;
	}

	public PreferenceRootIntent setInitiator(String value) {
		getLaunchIntent().putExtra("initiator", value);
		return this;
	}

	public String getInitiator() {
		return getLaunchIntent().getStringExtra("initiator");
	}

	public boolean hasProfileEditor() {
		return getLaunchIntent().hasExtra("profileEditor");
	}

	public PreferenceRootIntent setProfileEditor(ProfileUpdate profileUpdate) {
		// The update is stored as its JSON string, so only what toJsonString writes survives the
		// trip.
		getLaunchIntent().putExtra("profileEditor", profileUpdate.toJsonString());
		return this;
	}

	public void applyProfileEditor(ProfileUpdate profileUpdate) {
		// Without the extra the caller's ProfileUpdate is left unchanged; with it the stored JSON
		// is merged in rather than replacing the object.
		if (getLaunchIntent().hasExtra("profileEditor"))
			profileUpdate.mergeFromJsonString(getLaunchIntent().getStringExtra("profileEditor"));
	}
}
