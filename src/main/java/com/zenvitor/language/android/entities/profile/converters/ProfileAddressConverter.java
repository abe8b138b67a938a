/*
 * Stores a ProfileAddress as the JSON object from its toJson, rebuilding it on load or returning
 * the binder's default when the key holds no object.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileAddress;
import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileAddressConverter extends ProfileField<ProfileAddress, ProfileBinder<ProfileAddress>> {

	public ProfileAddressConverter(ProfileBinder<ProfileAddress> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected ProfileAddress load(ProfileBase profile) {
		JSONObject jobj = profile.getJsonObject(getSourceKey());
		return jobj == null ? getSource().getDefaultValue() : new ProfileAddress(jobj);
	}

	@Override
	protected boolean persist(ProfileAddress value, ProfileBase profile) {
		try {
			profile.put(getSourceKey(), value.toJson());
		}catch (Exception e){
			// Here a failure is only logged and persist still returns true, unlike validate, which
			// returns false when toJson or set throws.
			AppLogger.logThrowable(e);
		}
		return true;
	}

	@Override
	protected boolean validate(ProfileAddress value, ProfileBase profile) {
		try {
			profile.set(getSourceKey(), value.toJson());
		}catch (Exception e){
			AppLogger.logThrowable(e);
			return false;
		}
		return true;
	}
}
