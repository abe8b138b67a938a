/*
 * Creates the settings object for an entity type from a listener and its stored string: games get
 * TitleSettings, every other type gets PlainSettings, returned as a Tag.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.TypedEntity.EntityType;
import com.zenvitor.language.android.entities.preferences.Tag;

public class ItemFactory {
	public static Tag create(Dispatcher listener, String value, EntityType type) {
		AbstractSettings data;
		switch(type) {
			case GAME:
				data = TitleSettings.create(listener, value);
				break;
			default:
				data = PlainSettings.create(listener, value);
		}
		return data;
	}	
}
