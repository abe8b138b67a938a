package com.zenvitor.language.android.entities.profile.converters;

/**
 * Only fixes the FieldSource type to Integer; adds no behavior.
 */
public class IntegerField extends FieldSource<Integer> {
	public IntegerField(String key, Integer value) {
		super(key, value);
	}
}
