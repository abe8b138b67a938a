/*
 * Exposes the slideshow playback options of a Preset through PlaybackSettings. Each accessor looks
 * up the Settings2 entry for a fixed key in the Preset and delegates to its playback view. Values
 * live only in the Preset, so reads see the current entry and writes go straight to it. Play mode
 * and the two background colors are objects without setters, so copyFrom copies into them while
 * the other options go through setters.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.ChatEnums.ChoiceOrder;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.preferences.NodeState;
import com.zenvitor.language.android.entities.preferences.PlaybackSettings;
import com.zenvitor.language.android.entities.preferences.Settings2;
import com.zenvitor.language.android.entities.preferences.SlideNode;

public class SlideshowSettings extends SettingsBase implements PlaybackSettings {

	public SlideshowSettings(Preset source) {
		super(source);
	}
	
	private PlaybackSettings settingOf(String key) {
		// Same lookup as SettingsBase.find, with the accessor class given directly.
		return getSource().findAccessor(Settings2.class, key).getPlayback();
	}

	@Override
	public SlideNode getPlayMode() {
		return settingOf("PlayMode").getPlayMode();
	}
	
	@Override
	public int getSlidesCount() {
		return settingOf("SlidesCount").getSlidesCount();
	}
	
	@Override
	public void setSlidesCount(int value) {
		settingOf("SlidesCount").setSlidesCount(value);
	}
	
	@Override
	public ChoiceOrder getWordsOrder() {
		return settingOf("WordsOrder").getWordsOrder();
	}
	
	@Override
	public void setWordsOrder(ChoiceOrder value) {
		settingOf("WordsOrder").setWordsOrder(value);
	}	
	
	@Override
	public boolean isRotateMedia() {
		return settingOf("RotateMedia").isRotateMedia();
	}
	
	@Override
	public void setRotateMedia(boolean value) {
		settingOf("RotateMedia").setRotateMedia(value);
	}	
	
	@Override
	public boolean isAllowSound() {
		return settingOf("AllowSound").isAllowSound();
	}
	
	@Override
	public void setAllowSound(boolean value) {
		settingOf("AllowSound").setAllowSound(value);
	}

	@Override
	public boolean isAllowPicSound() {
		return settingOf("AllowPicSound").isAllowPicSound();
	}
	
	@Override
	public void setAllowPicSound(boolean value) {
		settingOf("AllowPicSound").setAllowPicSound(value);
	}
	
	@Override
	public void setAllowVideo(boolean value) {
		settingOf("AllowVideo").setAllowVideo(value);
	}

	@Override
	public boolean isAllowVideo() {
		return settingOf("AllowVideo").isAllowVideo();
	}

	@Override
	public void setAllowPicture(boolean value) {
		settingOf("AllowPicture").setAllowPicture(value);
	}

	@Override
	public boolean isAllowPicture() {
		return settingOf("AllowPicture").isAllowPicture();
	}

	@Override
	public NodeState getBackColor() {
		return settingOf("BackColor").getBackColor();
	}

	@Override
	public NodeState getBackMediaColor() {
		return settingOf("BackMediaColor").getBackMediaColor();
	}
	
	@Override
	public void setForceAudio(boolean value) {
		settingOf("ForceAudio").setForceAudio(value);
	}

	@Override
	public boolean isForceAudio() {
		return settingOf("ForceAudio").isForceAudio();
	}

	@Override
	public boolean isWordWithPicture() {
		return settingOf("WordWithPicture").isWordWithPicture();
	}

	@Override
	public void setWordWithPicture(boolean value) {
		settingOf("WordWithPicture").setWordWithPicture(value);
	}

	@Override
	public boolean isWordWithVideo() {
		// Getter and setter share the key "WordWithWideo" as spelled; changing it in only one of
		// them would make reads and writes reach different entries.
		return settingOf("WordWithWideo").isWordWithVideo();
	}

	@Override
	public void setWordWithVideo(boolean value) {
		settingOf("WordWithWideo").setWordWithVideo(value);
	}
	
	@Override
	public boolean isReduceIfLarge() {
		return settingOf("ReduceIfLarge").isReduceIfLarge();
	}
	
	@Override
	public void setReduceIfLarge(boolean value) {
		settingOf("ReduceIfLarge").setReduceIfLarge(value);
	}
	
	@Override
	public boolean isKeepVoice() {
		return settingOf("KeepVoice").isKeepVoice();
	}

	@Override
	public void setKeepVoice(boolean value) {
		settingOf("KeepVoice").setKeepVoice(value);
	}
	
	@Override
	public void copyFrom(PlaybackSettings value)
	{
		// The source must be non-null, because nothing guards it. Play mode is copied first into
		// the existing node, then the scalar options, then both color nodes, then the word, size
		// and audio flags, each step with its own lookup.
		getPlayMode().copyFrom(value.getPlayMode());
		
		setSlidesCount(value.getSlidesCount());
		setWordsOrder(value.getWordsOrder());
		setRotateMedia(value.isRotateMedia());
		setAllowSound(value.isAllowSound());
		setAllowPicSound(value.isAllowPicSound());
		setAllowVideo(value.isAllowVideo());
		setAllowPicture(value.isAllowPicture());
		
		getBackColor().copyFrom(value.getBackColor());
		getBackMediaColor().copyFrom(value.getBackMediaColor());
		
		setWordWithPicture(value.isWordWithPicture());
		setWordWithVideo(value.isWordWithVideo());
		
		setReduceIfLarge(value.isReduceIfLarge());
		setForceAudio(value.isForceAudio());
		setKeepVoice(value.isKeepVoice());
	}
}
