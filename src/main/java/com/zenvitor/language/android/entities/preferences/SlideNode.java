/*
 * Holds a slide ValueList and the next node; PlaybackSettings.getPlayMode returns one.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.settings.ValueList;

public interface SlideNode {
	ValueList getSlides();
	SlideNode getNext();

	void copyFrom(SlideNode value);
}
