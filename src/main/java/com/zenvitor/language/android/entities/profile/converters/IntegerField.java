package com.zenvitor.language.android.entities.profile.converters;

/**
 * Only fixes the ProfileBinder type to Integer; adds no behavior.
 */
public class IntegerField extends ProfileBinder<Integer> {
	public IntegerField(String key, Integer value) {
		super(key, value);
	}
}
