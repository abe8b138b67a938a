/*
 * Exposes the auto-flip options of a Preset through the auto-flip preference interface. Each
 * getter and setter looks up the Preset entry for its key on every call and delegates to that
 * entry's auto-flip view, so no value is held here.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.Preset;

public class AutoFlipSettings extends SettingsBase implements com.zenvitor.language.android.entities.preferences.AutoFlipSettings {

	public AutoFlipSettings(Preset source) {
		super(source);
	}
	
	private com.zenvitor.language.android.entities.preferences.AutoFlipSettings settingOf(String key) {
		return find(key).getAutoFlip();
	}

	@Override
	public boolean isUsed() {
		return settingOf("AFIsUsed").isUsed();
	}

	@Override
	public void setUsed(boolean value) {
		settingOf("AFIsUsed").setUsed(value);
	}

	@Override
	public int getSpeed() {
		return settingOf("AFSpeed").getSpeed();
	}

	@Override
	public void setSpeed(int value) {
		settingOf("AFSpeed").setSpeed(value);
	}

	@Override
	public int getSlideMinTime() {
		return settingOf("AFSlideMinTime").getSlideMinTime();
	}

	@Override
	public void setSlideMinTime(int value) {
		settingOf("AFSlideMinTime").setSlideMinTime(value);
	}

	@Override
	public void copyFrom(com.zenvitor.language.android.entities.preferences.AutoFlipSettings value) {
		setUsed(value.isUsed());
		setSpeed(value.getSpeed());
		setSlideMinTime(value.getSlideMinTime());
	}
}
