/*
 * Exposes the word display options of a Preset through the word preference interface. On each call
 * it looks up the Preset entry for a fixed key and delegates to that entry's word view. Nothing is
 * stored here. copyFrom copies a full set of word options from another implementation, using
 * setters for plain values and copying into existing objects for the nodes and the font name.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.ChatEnums.AudioMode;
import com.zenvitor.language.android.entities.ChatEnums.LetterCase;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.preferences.NodeState;

import java.util.EnumSet;

public class WordSettings extends SettingsBase implements com.zenvitor.language.android.entities.preferences.WordSettings {

	public WordSettings(Preset source) {
		super(source);
	}
	
	private com.zenvitor.language.android.entities.preferences.WordSettings settingOf(String key) {
		return find(key).getWord();
	}
	
	@Override
	public void setLetterCase(LetterCase value) {
		settingOf("WordLetterCase").setLetterCase(value);
	}

	@Override
	public LetterCase getLetterCase() {
		return settingOf("WordLetterCase").getLetterCase();
	}

	@Override
	public void setDisplayMode(EnumSet<AudioMode> value) {
		settingOf("WordDisplayMode").setDisplayMode(value);
	}

	@Override
	public EnumSet<AudioMode> getDisplayMode() {
		return settingOf("WordDisplayMode").getDisplayMode();
	}
	
	@Override
	public boolean isUseSplitAudio() {
		return settingOf("WordUseSplitAudio").isUseSplitAudio();
	}
	
	@Override
	public void setUseSplitAudio(boolean value) {
		settingOf("WordUseSplitAudio").setUseSplitAudio(value);
	}

	@Override
	public boolean isDoubleSpace() {
		return settingOf("WordDoubleSpace").isDoubleSpace();
	}

	@Override
	public void setDoubleSpace(boolean value) {
		settingOf("WordDoubleSpace").setDoubleSpace(value);
	}

	@Override
	public NodeState getBackground() {
		// The background, shadow, outline and spacing accessors all resolve through the
		// WordDisplayMode key.
		return settingOf("WordDisplayMode").getBackground();
	}

	@Override
	public NodeState getShadow() {
		return settingOf("WordDisplayMode").getShadow();
	}

	@Override
	public NodeState getOutline() {
		return settingOf("WordDisplayMode").getOutline();
	}

	@Override
	public GroupValue<ParametersFont> getFontName() {
		// Returns the font selection object itself; it has no setter and is changed through
		// assign.
		return settingOf("FontName").getFontName();
	}
	
	@Override
	public int getFontGroupId() {
		return settingOf("FontGroupId").getFontGroupId();
	}

	@Override
	public void setFontGroupId(int value) {
		settingOf("FontGroupId").setFontGroupId(value);
	}

	@Override
	public int getFontSize() {
		return settingOf("WordFontSize").getFontSize();
	}

	@Override
	public void setFontSize(int value) {
		settingOf("WordFontSize").setFontSize(value);
	}

	@Override
	public int getSpacing() {
		return settingOf("WordDisplayMode").getSpacing();
	}

	@Override
	public void copyFrom(com.zenvitor.language.android.entities.preferences.WordSettings value) {
		// A null source leaves everything unchanged. For the font, assign copies the selection
		// with notification on, shares the font reference and ignores a null selection from the
		// source.
		if (value == null)
			return;
		
		setLetterCase(value.getLetterCase());
		setDisplayMode(value.getDisplayMode());
		setUseSplitAudio(value.isUseSplitAudio());
		setDoubleSpace(value.isDoubleSpace());
		setFontGroupId(value.getFontGroupId());
		setFontSize(value.getFontSize());
		
		getShadow().copyFrom(value.getShadow());
		getOutline().copyFrom(value.getOutline());
		getBackground().copyFrom(value.getBackground());
		getFontName().assign(value.getFontName());
	}
}
