/*
 * Exposes the pull-to-refresh options of a Preset through PullToRefreshSettings. On every call it
 * resolves the Preset entry for a fixed key and delegates to that entry's pull-to-refresh view.
 * Nothing is cached, so each getter and setter reflects the Preset as it is at call time. copyFrom
 * transfers a whole set of options from another implementation in one pass.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.ChatEnums.FontSize;
import com.zenvitor.language.android.entities.ChatEnums.SaveMode;
import com.zenvitor.language.android.entities.ChatEnums.ThemeOption;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.preferences.NodeState;
import com.zenvitor.language.android.entities.preferences.PullToRefreshSettings;

public class PointerSettings extends SettingsBase implements PullToRefreshSettings {

	public PointerSettings(Preset source) {
		super(source);
	}
	
	private PullToRefreshSettings settingOf(String key) {
		return find(key).getPtr();
	}
	
	@Override
	public void setOn(boolean value) {
		settingOf("PtrIsOn").setOn(value);
	}

	@Override
	public boolean isOn() {
		return settingOf("PtrIsOn").isOn();
	}


	@Override
	public void setType(ThemeOption value) {
		settingOf("PtrType").setType(value);
	}

	@Override
	public ThemeOption getType() {
		return settingOf("PtrType").getType();
	}


	@Override
	public void setSize(FontSize value) {
		settingOf("PtrSize").setSize(value);
	}

	@Override
	public FontSize getSize() {
		return settingOf("PtrSize").getSize();
	}


	@Override
	public NodeState getColor() {
		return settingOf("PtrClr").getColor();
	}


	@Override
	public void setExtraClick(boolean value) {
		settingOf("PtrXtrClck").setExtraClick(value);
	}

	@Override
	public boolean isExtraClick() {
		return settingOf("PtrXtrClck").isExtraClick();
	}


	@Override
	public void setAutoStart(boolean value) {
		settingOf("PtrAutoStart").setAutoStart(value);
	}

	@Override
	public boolean isAutoStart() {
		return settingOf("PtrAutoStart").isAutoStart();
	}

	
	@Override
	public boolean isShowForMedia() {
		return settingOf("PtrShowForMedia").isShowForMedia();
	}

	@Override
	public void setShowForMedia(boolean value) {
		settingOf("PtrShowForMedia").setShowForMedia(value);
	}


	@Override
	public void setMovement(SaveMode value) {
		settingOf("PtrMovement").setMovement(value);
	}

	@Override
	public SaveMode getMovement() {
		return settingOf("PtrMovement").getMovement();
	}


	@Override
	public void setAutoDelay(int value) {
		settingOf("PtrAutoDelay").setAutoDelay(value);
	}

	@Override
	public int getAutoDelay() {
		return settingOf("PtrAutoDelay").getAutoDelay();
	}

	@Override
	public void copyFrom(PullToRefreshSettings value)
	{
		// A null source leaves every option unchanged. Otherwise each option is copied through its
		// own setter, so every step does a separate lookup, and the color is copied into the
		// existing node rather than replaced.
		if (value == null)
			return;
		
		setOn(value.isOn());
		setType(value.getType());
		setSize(value.getSize());
		getColor().copyFrom(value.getColor());
		setExtraClick(value.isExtraClick());
		setAutoStart(value.isAutoStart());
		setShowForMedia(value.isShowForMedia());
		setMovement(value.getMovement());
		setAutoDelay(value.getAutoDelay());
	}
}
