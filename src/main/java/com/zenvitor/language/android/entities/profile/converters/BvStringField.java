/*
 * Keeps a ProfileSettings2 under its binder's key as its toString text, and reads it back through
 * ProfileSettings2.fromJson on the raw stored string. validate writes with store.set and persist
 * writes with store.put, and both always return true.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileSettings2;

public class BvStringField extends ProfileField<ProfileSettings2, ProfileBinder<ProfileSettings2>> {
	public BvStringField(ProfileBinder<ProfileSettings2> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected ProfileSettings2 load(ProfileBase store) {
		return readBv(store);
	}

	@Override
	protected boolean validate(ProfileSettings2 value, ProfileBase store) {
		return validateBv(value, store);
	}

	protected boolean validateBv(ProfileSettings2 value, ProfileBase store) {
		// There is no try here. A null value throws from toString, and the exception reaches
		// setValue's caller.
		store.set(getSourceKey(), value.toString());
		return true;
	}

	@Override
	protected boolean persist(ProfileSettings2 value, ProfileBase store) {
		return persistBv(value, store);
	}

	protected boolean persistBv(ProfileSettings2 value, ProfileBase store) {
		store.put(getSourceKey(), value.toString());
		return true;
	}

	protected ProfileSettings2 readBv(ProfileBase store) {
		return ProfileSettings2.fromJson(store.getRawString(getSourceKey()));
	}
}
