/*
 * Declares the group that Settings2.getPtr returns under the persistent key Ptr. Each value pairs
 * a getter and a setter that share one SettingAnnotation key, all non-persistent with valueClass
 * Void. The colour is the only read-only entry and is returned as a NodeState. copyFrom takes a
 * whole other group of the same type.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.ChatEnums;

public interface PullToRefreshSettings{
	@SettingAnnotation(mutable=false, key = "PtrIsOn", persistent=false, valueClass=Void.class)
	boolean isOn();
	@SettingAnnotation(mutable=false, key = "PtrIsOn", persistent=false, valueClass=Void.class)
	void setOn(boolean value);

	@SettingAnnotation(mutable=false, key = "PtrShowForMedia", persistent=false, valueClass=Void.class)
	boolean isShowForMedia();
	@SettingAnnotation(mutable=false, key = "PtrShowForMedia", persistent=false, valueClass=Void.class)
	void setShowForMedia(boolean value);

	@SettingAnnotation(mutable=false, key = "PtrAutoStart", persistent=false, valueClass=Void.class)
	boolean isAutoStart();
	@SettingAnnotation(mutable=false, key = "PtrAutoStart", persistent=false, valueClass=Void.class)
	void setAutoStart(boolean value);

	/**
	 * Keys in this group carry the Ptr prefix, and this one is abbreviated to PtrXtrClck; a lookup
	 * by key needs that exact string.
	 */
	@SettingAnnotation(mutable=false, key = "PtrXtrClck", persistent=false, valueClass=Void.class)
	boolean isExtraClick();
	@SettingAnnotation(mutable=false, key = "PtrXtrClck", persistent=false, valueClass=Void.class)
	void setExtraClick(boolean value);


	/**
	 * Holds a ChatEnums.ThemeOption value; only that enum's constants or null can be set.
	 */
	@SettingAnnotation(mutable=false, key = "PtrType", persistent=false, valueClass=Void.class)
	ChatEnums.ThemeOption getType();
	@SettingAnnotation(mutable=false, key = "PtrType", persistent=false, valueClass=Void.class)
	void setType(ChatEnums.ThemeOption value);

	@SettingAnnotation(mutable=false, key = "PtrMovement", persistent=false, valueClass=Void.class)
	ChatEnums.SaveMode getMovement();
	@SettingAnnotation(mutable=false, key = "PtrMovement", persistent=false, valueClass=Void.class)
	void setMovement(ChatEnums.SaveMode value);

	@SettingAnnotation(mutable=false, key = "PtrSize", persistent=false, valueClass=Void.class)
	ChatEnums.FontSize getSize();
	@SettingAnnotation(mutable=false, key = "PtrSize", persistent=false, valueClass=Void.class)
	void setSize(ChatEnums.FontSize value);

	/**
	 * Plain int with no declared unit or range; this interface excludes neither zero nor
	 * negatives.
	 */
	@SettingAnnotation(mutable=false, key = "PtrAutoDelay", persistent=false, valueClass=Void.class)
	int getAutoDelay();
	@SettingAnnotation(mutable=false, key = "PtrAutoDelay", persistent=false, valueClass=Void.class)
	void setAutoDelay(int value);

	/**
	 * Read-only: no setter shares the PtrClr key, and NodeState declares its own copyFrom.
	 */
	@SettingAnnotation(mutable=false, key = "PtrClr", persistent=false, valueClass=Void.class)
	NodeState getColor();


	void copyFrom(PullToRefreshSettings value);
}
