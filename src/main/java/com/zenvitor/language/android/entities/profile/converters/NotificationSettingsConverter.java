/*
 * Converts NotificationSettings to and from the raw string under the field's key, using parse when
 * loading and toString when writing through put or set.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.NotificationSettings;
import com.zenvitor.language.android.entities.profile.ProfileBase;

/**
 * Stores NotificationSettings as a string. What persist writes with toString must stay readable by
 * parse in load.
 */
public class NotificationSettingsConverter extends ProfileField<NotificationSettings, ProfileBinder<NotificationSettings>> {

	public NotificationSettingsConverter(ProfileBinder<NotificationSettings> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected NotificationSettings load(ProfileBase profile) {
		// There is no fallback to the binder's default here; the raw string goes straight to
		// parse, which decides what a missing value becomes.
		String strValue = profile.getRawString(getSourceKey());
		return NotificationSettings.parse(strValue);
	}

	@Override
	protected boolean persist(NotificationSettings value, ProfileBase profile) {
		// A null value throws NullPointerException from toString, uncaught here.
		String strValue = value.toString();
		profile.put(getSourceKey(), strValue);
		return true;
	}

	@Override
	protected boolean validate(NotificationSettings value, ProfileBase profile) {
		String strValue = value.toString();
		profile.set(getSourceKey(), strValue);
		return true;
	}
}
