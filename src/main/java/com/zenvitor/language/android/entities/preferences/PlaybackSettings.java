/*
 * Declares the group that Settings2.getPlayback returns under the persistent key Playback. Most
 * entries are getter/setter pairs whose two accessors carry one SettingAnnotation key, so both
 * address a single value. Every entry here is non-persistent with valueClass Void. PlayMode,
 * BackColor and BackMediaColor have getters only, and the SlideNode and NodeState objects they
 * return declare their own copyFrom. copyFrom on this interface takes a whole other
 * PlaybackSettings.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface PlaybackSettings{
	/**
	 * Returns a SlideNode, which holds a ValueList of slides and links to another node through
	 * getNext; no setter exists for this key.
	 */
	@SettingAnnotation(mutable=false, key="PlayMode", persistent=false, valueClass=Void.class)
	SlideNode getPlayMode();

	/**
	 * Plain int with no declared range; zero or negative counts are not excluded here.
	 */
	@SettingAnnotation(mutable=false, key="SlidesCount", persistent=false, valueClass=Void.class)
	int getSlidesCount();
	@SettingAnnotation(mutable=false, key="SlidesCount", persistent=false, valueClass=Void.class)
	void setSlidesCount(int value);

	/**
	 * Only ChatEnums.ChoiceOrder constants or null can be stored.
	 */
	@SettingAnnotation(mutable=false, key="WordsOrder", persistent=false, valueClass=Void.class)
	ChatEnums.ChoiceOrder getWordsOrder();
	@SettingAnnotation(mutable=false, key="WordsOrder", persistent=false, valueClass=Void.class)
	void setWordsOrder(ChatEnums.ChoiceOrder value);


	@SettingAnnotation(mutable=false, key="RotateMedia", persistent=false, valueClass=Void.class)
	boolean isRotateMedia();
	@SettingAnnotation(mutable=false, key="RotateMedia", persistent=false, valueClass=Void.class)
	void setRotateMedia(boolean value);

	@SettingAnnotation(mutable=false, key="AllowSound", persistent=false, valueClass=Void.class)
	boolean isAllowSound();
	@SettingAnnotation(mutable=false, key="AllowSound", persistent=false, valueClass=Void.class)
	void setAllowSound(boolean value);

	@SettingAnnotation(mutable=false, key="AllowPicSound", persistent=false, valueClass=Void.class)
	boolean isAllowPicSound();
	@SettingAnnotation(mutable=false, key="AllowPicSound", persistent=false, valueClass=Void.class)
	void setAllowPicSound(boolean value);

	@SettingAnnotation(mutable=false, key="AllowVideo", persistent=false, valueClass=Void.class)
	boolean isAllowVideo();
	@SettingAnnotation(mutable=false, key="AllowVideo", persistent=false, valueClass=Void.class)
	void setAllowVideo(boolean value);

	@SettingAnnotation(mutable=false, key="AllowPicture", persistent=false, valueClass=Void.class)
	boolean isAllowPicture();
	@SettingAnnotation(mutable=false, key="AllowPicture", persistent=false, valueClass=Void.class)
	void setAllowPicture(boolean value);

	@SettingAnnotation(mutable=false, key="WordWithPicture", persistent=false, valueClass=Void.class)
	boolean isWordWithPicture();
	@SettingAnnotation(mutable=false, key="WordWithPicture", persistent=false, valueClass=Void.class)
	void setWordWithPicture(boolean value);

	/**
	 * The key is spelled WordWithWideo rather than following the accessor name, so a lookup by key
	 * needs that exact string.
	 */
	@SettingAnnotation(mutable=false, key="WordWithWideo", persistent=false, valueClass=Void.class)
	boolean isWordWithVideo();
	@SettingAnnotation(mutable=false, key="WordWithWideo", persistent=false, valueClass=Void.class)
	void setWordWithVideo(boolean value);

	@SettingAnnotation(mutable=false, key="ReduceIfLarge", persistent=false, valueClass=Void.class)
	boolean isReduceIfLarge();
	@SettingAnnotation(mutable=false, key="ReduceIfLarge", persistent=false, valueClass=Void.class)
	void setReduceIfLarge(boolean value);

	/**
	 * No setter; the returned NodeState pairs an index with a ChatEnums.RandomMode.
	 */
	@SettingAnnotation(mutable=false, key="BackColor", persistent=false, valueClass=Void.class)
	NodeState getBackColor();


	@SettingAnnotation(mutable=false, key="ForceAudio", persistent=false, valueClass=Void.class)
	boolean isForceAudio();
	@SettingAnnotation(mutable=false, key="ForceAudio", persistent=false, valueClass=Void.class)
	void setForceAudio(boolean value);


	/**
	 * Same shape as BackColor, stored under its own key.
	 */
	@SettingAnnotation(mutable=false, key="BackMediaColor", persistent=false, valueClass=Void.class)
	NodeState getBackMediaColor();

	@SettingAnnotation(mutable=false, key="KeepVoice", persistent=false, valueClass=Void.class)
	boolean isKeepVoice();
	@SettingAnnotation(mutable=false, key="KeepVoice", persistent=false, valueClass=Void.class)
	void setKeepVoice(boolean value);


	/**
	 * Takes a whole group; the interface states nothing about null input.
	 */
	void copyFrom(PlaybackSettings value);
}
