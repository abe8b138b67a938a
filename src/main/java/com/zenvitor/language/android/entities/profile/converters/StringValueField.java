package com.zenvitor.language.android.entities.profile.converters;

/**
 * Only fixes the FieldSource type to String; adds no behavior.
 */
public class StringValueField extends FieldSource<String> {

	public StringValueField(String key, String value) {
		super(key, value);
	}
}
