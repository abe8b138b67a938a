/*
 * Reads a PhoneVerification from the JSON object stored under the field's key, or the binder's
 * default when none is stored, and never writes it back.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.PhoneVerification;
import com.zenvitor.language.android.entities.profile.ProfileBase;

import org.json.JSONObject;

public class PhoneVerificationConverter extends ProfileField<PhoneVerification, ProfileBinder<PhoneVerification>> {

	public PhoneVerificationConverter(ProfileBinder<PhoneVerification> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected PhoneVerification load(ProfileBase profile) {
		final JSONObject jobj = profile.getJsonObject(getSourceKey());
		return jobj == null ? getSource().getDefaultValue() : new PhoneVerification(jobj);
	}

	/**
	 * Returning true without touching the profile means a changed PhoneVerification is not saved
	 * through this converter.
	 */
	@Override
	protected boolean persist(PhoneVerification value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}

	@Override
	protected boolean validate(PhoneVerification value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}
}
