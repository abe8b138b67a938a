/*
 * Loads SupportInfo from the JSON object under the field's key, or the binder's default when
 * absent; writes through persist or validate never reach the profile.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.SupportInfo;

import org.json.JSONObject;

public class SupportInfoConverter extends ProfileField<SupportInfo, ProfileBinder<SupportInfo>> {

	public SupportInfoConverter(ProfileBinder<SupportInfo> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected SupportInfo load(ProfileBase profile) {
		final JSONObject jobj = profile.getJsonObject(getSourceKey());
		// Exceptions from the SupportInfo constructor are not caught here.
		return jobj == null ? getSource().getDefaultValue() : new SupportInfo(jobj);
	}

	@Override
	protected boolean persist(SupportInfo value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}

	@Override
	protected boolean validate(SupportInfo value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}
}
