/*
 * Keeps a ProfileVerification under its binder's key as its toString text, and reads it back with
 * ProfileVerification.parse on the raw stored string. validate writes with store.set and persist
 * writes with store.put, and both always return true.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileVerification;

public class BqStringField extends ProfileField<ProfileVerification, ProfileBinder<ProfileVerification>> {
	public BqStringField(ProfileBinder<ProfileVerification> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected ProfileVerification load(ProfileBase store) {
		return readBq(store);
	}

	@Override
	protected boolean validate(ProfileVerification value, ProfileBase store) {
		return validateBq(value, store);
	}

	protected boolean validateBq(ProfileVerification value, ProfileBase store) {
		// Unlike BpJsonField, there is no try here. A null value throws from toString, and the
		// exception reaches setValue's caller.
		store.set(getSourceKey(), value.toString());
		return true;
	}

	@Override
	protected boolean persist(ProfileVerification value, ProfileBase store) {
		return persistBq(value, store);
	}

	protected boolean persistBq(ProfileVerification value, ProfileBase store) {
		store.put(getSourceKey(), value.toString());
		return true;
	}

	protected ProfileVerification readBq(ProfileBase store) {
		return ProfileVerification.parse(store.getRawString(getSourceKey()));
	}
}
