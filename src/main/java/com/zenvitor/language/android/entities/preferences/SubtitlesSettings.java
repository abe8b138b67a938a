/*
 * Declares the group that Settings2.getSubtitles returns: a read-only MediaItem font plus two
 * boolean get/set pairs, each pair sharing one key.
 */
package com.zenvitor.language.android.entities.preferences;

public interface SubtitlesSettings {
	/**
	 * No setter here; MediaItem's own copyFrom takes another MediaItem.
	 */
	@SettingAnnotation(mutable=false, key = "SubtitlesFont", persistent=false, valueClass=Void.class)
	MediaItem getFont();

	@SettingAnnotation(mutable=false, key = "SubtitlesCurrent", persistent=false, valueClass=Void.class)
	boolean isCurrent();
	@SettingAnnotation(mutable=false, key = "SubtitlesCurrent", persistent=false, valueClass=Void.class)
	void setCurrent(boolean value);

	@SettingAnnotation(mutable=false, key = "SubtitlesNext ", persistent=false, valueClass=Void.class)
	boolean isNext();
	@SettingAnnotation(mutable=false, key = "SubtitlesNext ", persistent=false, valueClass=Void.class)
	void setNext(boolean value);

	void copyFrom(SubtitlesSettings value);
}
