/*
 * Keeps a ProfileState under its binder's key as its toString text, and reads it back through
 * ProfileState.fromJson on the raw stored string. validate writes with store.set and persist
 * writes with store.put, and both always return true.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileState;

public class BwStringField extends ProfileField<ProfileState, ProfileBinder<ProfileState>> {
	public BwStringField(ProfileBinder<ProfileState> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected ProfileState load(ProfileBase store) {
		return readBw(store);
	}

	@Override
	protected boolean validate(ProfileState value, ProfileBase store) {
		return validateBw(value, store);
	}

	protected boolean validateBw(ProfileState value, ProfileBase store) {
		// A null value throws from toString, and the exception reaches setValue's caller, because
		// nothing here catches it.
		store.set(getSourceKey(), value.toString());
		return true;
	}

	@Override
	protected boolean persist(ProfileState value, ProfileBase store) {
		return persistBw(value, store);
	}

	protected boolean persistBw(ProfileState value, ProfileBase store) {
		store.put(getSourceKey(), value.toString());
		return true;
	}

	protected ProfileState readBw(ProfileBase store) {
		return ProfileState.fromJson(store.getRawString(getSourceKey()));
	}
}
