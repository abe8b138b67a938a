/*
 * Keeps a ProfileOptions value under its binder's key as a JSON object. Reading wraps the stored
 * JSON object in ProfileOptions, or returns the binder's default when no object is stored.
 * validate writes the JSON with store.set, and persist writes it with store.put.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProfileOptions;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class BpJsonField extends ProfileField<ProfileOptions, ProfileBinder<ProfileOptions>> {
	public BpJsonField(ProfileBinder<ProfileOptions> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected ProfileOptions load(ProfileBase store) {
		return readBp(store);
	}

	@Override
	protected boolean validate(ProfileOptions value, ProfileBase store) {
		return validateBp(value, store);
	}

	@Override
	protected boolean persist(ProfileOptions value, ProfileBase store) {
		return persistBp(value, store);
	}

	protected boolean validateBp(ProfileOptions value, ProfileBase store) {
		try {
			store.set(getSourceKey(), value.toJson());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		// Returns true even when toJson or the write throws, since the exception is only logged.
		// So setValue caches the value regardless, and a null value ends the same way.
		return true;
	}

	protected boolean persistBp(ProfileOptions value, ProfileBase store) {
		try {
			store.put(getSourceKey(), value.toJson());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return true;
	}

	protected ProfileOptions readBp(ProfileBase store) {
		JSONObject source = store.getJsonObject(getSourceKey());
		if (source == null)
			return getSource().getDefaultValue();
		return new ProfileOptions(source);
	}
}
