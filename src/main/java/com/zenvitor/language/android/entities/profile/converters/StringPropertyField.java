/*
 * Stores a plain string under its StringValueField binder's key. setValue writes it with store.set
 * and flush writes it with store.put. Reading goes through store.getString with the whole binder
 * rather than just its key.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

public class StringPropertyField extends ProfileField<String, StringValueField> {
	public StringPropertyField(StringValueField source, ProfileBase store) {
		super(source, store);
	}

	@Override
	public String load(ProfileBase store) {
		return readString(store);
	}

	@Override
	public boolean validate(String value, ProfileBase store) {
		return validateString(value, store);
	}

	public boolean validateString(String value, ProfileBase store) {
		// A null value is passed on to the store unchanged.
		store.set(getSourceKey(), value);
		return true;
	}

	@Override
	public boolean persist(String value, ProfileBase store) {
		return persistString(value, store);
	}

	public boolean persistString(String value, ProfileBase store) {
		store.put(getSourceKey(), value);
		return true;
	}

	public String readString(ProfileBase store) {
		return store.getString(getSource());
	}
}
