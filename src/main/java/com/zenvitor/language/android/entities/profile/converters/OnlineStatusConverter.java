/*
 * Keeps an OnlineStatus as a raw string under the field's key, turning it back with fromText on
 * load and writing toString output with put in persist or set in validate.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.servers.central.OnlineStatus;

public class OnlineStatusConverter extends ProfileField<OnlineStatus, ProfileBinder<OnlineStatus>> {

	public OnlineStatusConverter(ProfileBinder<OnlineStatus> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected OnlineStatus load(ProfileBase profile) {
		String strValue = profile.getRawString(getSourceKey());
		// persist writes value.toString(), so that output must stay readable by fromText
		// for a round trip.
		return OnlineStatus.fromText(strValue);
	}

	@Override
	protected boolean persist(OnlineStatus value, ProfileBase profile) {
		// A null value throws NullPointerException from toString; nothing here catches it, and
		// load never consults the binder's default.
		String strValue = value.toString();
		profile.put(getSourceKey(), strValue);
		return true;
	}

	@Override
	protected boolean validate(OnlineStatus value, ProfileBase profile) {
		String strValue = value.toString();
		profile.set(getSourceKey(), strValue);
		return true;
	}
}
