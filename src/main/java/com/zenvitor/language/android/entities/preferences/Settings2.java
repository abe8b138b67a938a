/*
 * Declares the root settings object. Each annotated getter returns one nested group, marked
 * persistent with a valueClass naming that group's interface, unlike the Void-typed leaf values
 * inside the groups.
 */
package com.zenvitor.language.android.entities.preferences;

public interface Settings2 extends SettingsHolder, Marker {
	/**
	 * Boxed Boolean with no annotation, so it may be null as well as true or false.
	 */
	Boolean isEnabled();
	
	@SettingAnnotation(mutable=false, key = "Playback", persistent=true, valueClass=PlaybackSettings.class)
	PlaybackSettings getPlayback();
	
	@SettingAnnotation(mutable=false, key = "Word", persistent=true, valueClass=WordSettings.class)
	WordSettings getWord();
	
	@SettingAnnotation(mutable=false, key = "Ptr", persistent=true, valueClass=PullToRefreshSettings.class)
	PullToRefreshSettings getPtr();

	@SettingAnnotation(mutable=false, key = "Ptr", persistent=true, valueClass = SubtitlesSettings.class)
	SubtitlesSettings getSubtitles();

	@SettingAnnotation(mutable=false, key = "Ptr", persistent=true, valueClass = AutoFlipSettings.class)
	AutoFlipSettings getAutoFlip();
}
