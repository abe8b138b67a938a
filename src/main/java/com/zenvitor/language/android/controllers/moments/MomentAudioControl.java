/*
 * Declares stop and start playback calls for a moment item.
 */
package com.zenvitor.language.android.controllers.moments;

public interface MomentAudioControl extends MomentItem {
	void stopPlayback();

	void startPlayback();

}
