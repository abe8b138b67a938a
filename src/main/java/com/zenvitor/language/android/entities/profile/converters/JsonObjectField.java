/*
 * Reads a ProfileFlags value from the JSON object stored under its binder's key, falling back to
 * the binder's default when that key holds no object.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileFlags;

import org.json.JSONObject;

public class JsonObjectField extends ProfileField<ProfileFlags, ProfileBinder<ProfileFlags>> {
	public JsonObjectField(ProfileBinder<ProfileFlags> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected ProfileFlags load(ProfileBase store) {
		return readObject(store);
	}

	@Override
	protected boolean validate(ProfileFlags value, ProfileBase store) {
		return validateObject(value, store);
	}

	/**
	 * Writes nothing and returns true, so setValue only replaces the cached value and the store is
	 * not touched.
	 */
	protected boolean validateObject(ProfileFlags value, ProfileBase store) {
		return true;
	}

	@Override
	protected boolean persist(ProfileFlags value, ProfileBase store) {
		return persistObject(value, store);
	}

	/**
	 * Likewise writes nothing, so flush leaves the stored object as it was.
	 */
	protected boolean persistObject(ProfileFlags value, ProfileBase store) {
		return true;
	}

	protected ProfileFlags readObject(ProfileBase store) {
		JSONObject source = store.getJsonObject(getSourceKey());
		if (source == null)
			return getSource().getDefaultValue();
		return new ProfileFlags(source);
	}
}
