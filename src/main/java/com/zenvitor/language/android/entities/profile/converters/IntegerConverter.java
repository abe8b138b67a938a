/*
 * Stores a profile field as a plain int, reading it with getInt and writing it with put or set.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

public class IntegerConverter extends ProfileField<Integer, IntegerField> {

	public IntegerConverter(IntegerField field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	public Integer load(ProfileBase profile) {
		return profile.getInt(getSource());
	}

	@Override
	public boolean persist(Integer value, ProfileBase profile) {
		// Unboxing with intValue throws NullPointerException on a null value, and nothing here
		// catches it.
		profile.put(getSourceKey(), value.intValue());
		return true;
	}

	@Override
	public boolean validate(Integer value, ProfileBase profile) {
		profile.set(getSourceKey(), value.intValue());
		return true;
	}
}
