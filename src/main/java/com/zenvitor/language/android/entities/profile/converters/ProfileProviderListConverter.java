/*
 * Read-only mapping for a ProfileProviderList: load builds it from the JSON object under the
 * field's key or returns the binder's default, while persist and validate leave the profile
 * unchanged and return true.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileProviderList;

import org.json.JSONObject;

public class ProfileProviderListConverter extends ProfileField<ProfileProviderList, ProfileBinder<ProfileProviderList>> {

	public ProfileProviderListConverter(ProfileBinder<ProfileProviderList> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected ProfileProviderList load(ProfileBase profile) {
		JSONObject jobj = profile.getJsonObject(getSourceKey());
		// A stored object is wrapped in a new instance; no exception from the constructor is
		// caught here.
		return jobj == null ? getSource().getDefaultValue() : new ProfileProviderList(jobj);
	}

	@Override
	protected boolean persist(ProfileProviderList value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}

	@Override
	protected boolean validate(ProfileProviderList value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}
}
