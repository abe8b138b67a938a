package com.zenvitor.language.android.media;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

/**
 * Playback request tagged with a media kind, a source id and a query string.
 */
public class MediaRequest extends AudioPlayer {

	public MediaType kind;
    public int sourceId;
    public String query = "";

    @Override
    protected boolean isSensorAllowed() {
        // Sensor use follows the user's local setting at the moment of the check.
        return AppConfig.getInstance().getLocalSettings().isSensorEnabled();
    }
	
	@Override
	public void release() {
		// Every field goes back to its initial value, except that kind becomes null and not a
		// MediaType.
		kind = null;		
		sourceId = 0;
		query = "";
	}
	
	/**
	 * Clears the kind, the source id and the query (as release does).
	 */
	public void reset() {
		release();
	}

	/**
	 * An inactive request plays nothing: the player is paused.
	 */
	public void setActive(boolean active) {
		setPaused(!active);
	}

	public void cancel() {
		stop();
	}

	//==============================================================================================
	// внутренный класс
	//==============================================================================================
	public enum MediaType {
		CHAT_MESSAGE,
		PHRASE,
		PHRASE_DICTION,
		VOCAB,
		AUDIO_TRANSLATE,
        MOMENT
	}
}
