/*
 * Exposes the subtitle options of a Preset through the subtitles preference interface. On each
 * call it resolves the Preset entry for a fixed key and delegates to that entry's subtitles view.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.preferences.MediaItem;

public class SubtitlesSettings extends SettingsBase implements com.zenvitor.language.android.entities.preferences.SubtitlesSettings {

	public SubtitlesSettings(Preset source) {
		super(source);
	}
	
	private com.zenvitor.language.android.entities.preferences.SubtitlesSettings settingOf(String key) {
		return find(key).getSubtitles();
	}
	
	@Override
	public void setCurrent(boolean value) {
		settingOf("SubtitlesCurrent").setCurrent(value);
	}

	@Override
	public boolean isCurrent() {
		return settingOf("SubtitlesCurrent").isCurrent();
	}

	@Override
	public void setNext(boolean value) {
		// The next-subtitle key includes a trailing space, and getter and setter must keep the
		// same spelling to reach the same entry.
		settingOf("SubtitlesNext ").setNext(value);
	}

	@Override
	public boolean isNext() {
		return settingOf("SubtitlesNext ").isNext();
	}

	@Override
	public MediaItem getFont() {
		return settingOf("SubtitlesFont").getFont();
	}

	@Override
	public void copyFrom(com.zenvitor.language.android.entities.preferences.SubtitlesSettings value) {
		// A null source is ignored. The font has no setter, so it is copied into the existing
		// node.
		if (value == null)
			return;
		
		setCurrent(value.isCurrent());
		setNext(value.isNext());
		getFont().copyFrom(value.getFont());
	}
}
