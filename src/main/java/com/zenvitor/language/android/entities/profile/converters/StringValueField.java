package com.zenvitor.language.android.entities.profile.converters;

/**
 * Only fixes the ProfileBinder type to String; adds no behavior.
 */
public class StringValueField extends ProfileBinder<String> {

	public StringValueField(String key, String value) {
		super(key, value);
	}
}
