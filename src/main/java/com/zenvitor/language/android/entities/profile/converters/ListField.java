package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.help_classes.LocaleRecord;

import java.util.List;

/**
 * Only fixes the ProfileBinder type to List<LocaleRecord>; adds no behavior.
 */
public class ListField extends ProfileBinder<List<LocaleRecord>> {
	public ListField(String key, List<LocaleRecord> value) {
		super(key, value);
	}
}
