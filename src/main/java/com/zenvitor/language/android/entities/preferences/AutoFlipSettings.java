/*
 * Declares the group that Settings2.getAutoFlip returns: speed, minimum slide time and a used
 * flag. Each value is a getter/setter pair bound to one AF-prefixed key. copyFrom takes a whole
 * other group of the same type.
 */
package com.zenvitor.language.android.entities.preferences;

public interface AutoFlipSettings{
	@SettingAnnotation(mutable=false, key = "AFSpeed", persistent=false, valueClass=Void.class)
	int getSpeed();
	@SettingAnnotation(mutable=false, key = "AFSpeed", persistent=false, valueClass=Void.class)
	void setSpeed(int value);

	/**
	 * Plain int; no unit or range is declared here.
	 */
	@SettingAnnotation(mutable=false, key = "AFSlideMinTime", persistent=false, valueClass=Void.class)
	int getSlideMinTime();
	@SettingAnnotation(mutable=false, key = "AFSlideMinTime", persistent=false, valueClass=Void.class)
	void setSlideMinTime(int value);

	@SettingAnnotation(mutable=false, key = "AFIsUsed", persistent=false, valueClass=Void.class)
	boolean isUsed();
	@SettingAnnotation(mutable=false, key = "AFIsUsed", persistent=false, valueClass=Void.class)
	void setUsed(boolean value);

	void copyFrom(AutoFlipSettings value);
}
