/*
 * Callback receiving a new width and height pair.
 */
package com.zenvitor.android.common.audio;

public interface DimensionListener {
	void onDimensionChanged(int width, int height);
}
