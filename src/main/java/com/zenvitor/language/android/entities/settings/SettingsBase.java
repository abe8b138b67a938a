package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.preferences.Settings2;

/**
 * Base for settings views over a Preset. Lookups always go through Settings2.class.
 */
public abstract class SettingsBase {
	private final Preset source;
	final Class<Settings2> childClass;
	
	protected SettingsBase(Preset source) {
		this.source = source;
		this.childClass = Settings2.class;
	}
	
	Preset getSource() {
		return source;
	}
	
	protected Settings2 find(String key) {
		// Every call repeats the lookup in the source preset.
		return getSource().findAccessor(childClass, key); 
	}
}
