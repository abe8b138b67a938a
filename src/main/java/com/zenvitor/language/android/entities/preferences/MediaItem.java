/*
 * Describes a named item with width, height and scale, copyable from another.
 */
package com.zenvitor.language.android.entities.preferences;

public interface MediaItem {
	String getName();
	int getWidth();
	int getHeight();
	float getScale();

	void copyFrom(MediaItem value);
}
