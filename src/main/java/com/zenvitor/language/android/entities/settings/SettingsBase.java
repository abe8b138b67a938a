package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.interfaces.SettingsAccessor;

/**
 * Base for settings views over a Preset. Lookups always go through SettingsAccessor.class.
 */
public abstract class SettingsBase {
	private final Preset source;
	final Class<SettingsAccessor> childClass;
	
	protected SettingsBase(Preset source) {
		this.source = source;
		this.childClass = SettingsAccessor.class;
	}
	
	Preset getSource() {
		return source;
	}
	
	protected SettingsAccessor find(String key) {
		// Every call repeats the lookup in the source preset.
		return getSource().findAccessor(childClass, key); 
	}
}
