package com.zenvitor.language.android.entities.profile.converters;

import java.util.List;

/**
 * Only fixes the ProfileBinder type to List<String>; adds no behavior.
 */
public class StringListField extends ProfileBinder<List<String>> {
	public StringListField(String key, List<String> value) {
		super(key, value);
	}
}
