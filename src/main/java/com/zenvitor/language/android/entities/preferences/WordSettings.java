/*
 * Declares the group that Settings2.getWord returns under the persistent key Word. The annotated
 * accessors come in getter/setter pairs that share a key, except FontName, which is read-only. The
 * four getters at the end carry no SettingAnnotation, so they bind to no key. copyFrom takes a
 * whole other group of the same type.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersFont;

import java.util.EnumSet;

public interface WordSettings {
	@SettingAnnotation(mutable=false, key="WordFontSize", persistent=false, valueClass=Void.class)
	int getFontSize();
	@SettingAnnotation(mutable=false, key="WordFontSize", persistent=false, valueClass=Void.class)
	void setFontSize(int value);

	@SettingAnnotation(mutable=false, key="WordDoubleSpace", persistent=false, valueClass=Void.class)
	boolean isDoubleSpace();
	@SettingAnnotation(mutable=false, key="WordDoubleSpace", persistent=false, valueClass=Void.class)
	void setDoubleSpace(boolean value);

	@SettingAnnotation(mutable=false, key="WordUseSplitAudio", persistent=false, valueClass=Void.class)
	boolean isUseSplitAudio();
	@SettingAnnotation(mutable=false, key="WordUseSplitAudio", persistent=false, valueClass=Void.class)
	void setUseSplitAudio(boolean value);

	@SettingAnnotation(mutable=false, key = "WordLetterCase", persistent=false, valueClass=Void.class)
	ChatEnums.LetterCase getLetterCase();
	@SettingAnnotation(mutable=false, key = "WordLetterCase", persistent=false, valueClass=Void.class)
	void setLetterCase(ChatEnums.LetterCase letterCase);

	@SettingAnnotation(mutable=false, key = "FontGroupId", persistent=false, valueClass=Void.class)
	int getFontGroupId();
	@SettingAnnotation(mutable=false, key = "FontGroupId", persistent=false, valueClass=Void.class)
	void setFontGroupId(int groupId);

	/**
	 * Returns a GroupValue parameterised by ParametersFont and has no setter, unlike FontGroupId
	 * just above.
	 */
	@SettingAnnotation(mutable=false, key = "FontName", persistent=false, valueClass=Void.class)
	GroupValue<ParametersFont> getFontName();

	/**
	 * The setter takes an EnumSet of ChatEnums.AudioMode, which may be empty but cannot hold null
	 * elements.
	 */
	@SettingAnnotation(mutable=false, key = "WordDisplayMode", persistent=false, valueClass=Void.class)
	EnumSet<ChatEnums.AudioMode> getDisplayMode();
	@SettingAnnotation(mutable=false, key = "WordDisplayMode", persistent=false, valueClass=Void.class)
	void setDisplayMode(EnumSet<ChatEnums.AudioMode> displayMode);

	/**
	 * None of these has a setter; the three NodeState values each expose their own copyFrom.
	 */
	int getSpacing();
	NodeState getShadow();
	NodeState getOutline();
	NodeState getBackground();


	void copyFrom(WordSettings value);
}
