/*
 * Saves a ProfileDateAddress as the JSON object produced by toJObject and rebuilds it from that
 * object on load, falling back to the binder's default when none is stored.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileDateAddress;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileDateAddressConverter extends ProfileField<ProfileDateAddress, ProfileBinder<ProfileDateAddress>> {

	public ProfileDateAddressConverter(ProfileBinder<ProfileDateAddress> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected ProfileDateAddress load(ProfileBase profile) {
		JSONObject jobj = profile.getJsonObject(getSourceKey());
		return jobj == null ? getSource().getDefaultValue() : new ProfileDateAddress(jobj);
	}

	@Override
	protected boolean persist(ProfileDateAddress value, ProfileBase profile) {
		try {
			profile.put(getSourceKey(), value.toJObject());
		}catch (Exception e){
			// persist only logs a failure and returns true anyway.
			AppLogger.logThrowable(e);
		}
		return true;
	}

	@Override
	protected boolean validate(ProfileDateAddress value, ProfileBase profile) {
		try {
			profile.set(getSourceKey(), value.toJObject());
		}catch (Exception e){
			AppLogger.logThrowable(e);
			// validate, by contrast, returns false when toJObject or set throws, so the failure is
			// visible to its caller.
			return false;
		}
		return true;
	}
}
