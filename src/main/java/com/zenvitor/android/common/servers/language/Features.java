/*
 * Exposes a language's feature switches, which are stored as JSON integers. Each switch is read
 * once and kept in a boxed Boolean, where null means it has not been read yet. The many query
 * methods below are aliases: each one returns one of the five stored switches, and most of them
 * return "Enabled".
 */
package com.zenvitor.android.common.servers.language;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class Features extends JsonWrapper {

	public Features(JSONObject joWrapper) {
		super(joWrapper);
	}
	
	public Features(String data) throws JSONException {
		super(data);
	}
	
	public Features() {
		super();
	}

	/**
	 * Every field and getter pair below follows the same pattern, so a switch that has been read
	 * once is never read again.
	 */
	private Boolean speakEnabled;
	public Boolean getSpeakEnabled(){
		if (speakEnabled == null) {
			// The fallback passed to getIntOr is 1, and only exactly 1 counts as on, so a stored 0
			// and a stored 2 both read as false.
			speakEnabled = getIntOr("EnabledSpeak", 1) == 1;
		}
		return speakEnabled;
	}

	private Boolean translationEnabled;
	public Boolean getTranslationEnabled() {
		if (translationEnabled == null) {
			translationEnabled = getIntOr("EnabledTrnsltn", 1) == 1;
		}
		return translationEnabled;
	}

	private Boolean enabled;
	/**
	 * Most query methods below read this switch, so "Enabled" at 0 turns off availability,
	 * visibility, selection, search and interface use all together.
	 */
	public boolean isEnabled() {
		if (enabled == null) {
			enabled = getIntOr("Enabled", 1) == 1;
		}
		return enabled;
	}

	private Boolean pushEnabled;
	public boolean isPushEnabled(){
		if (pushEnabled == null) {
			pushEnabled = getIntOr("EnabledPB", 1) == 1;
		}
		return pushEnabled;
	}

	private Boolean llEnabled;
	public boolean isLlEnabled() {
		if (llEnabled == null) {
			this.llEnabled = getIntOr("EnabledLL", 1) == 1;
		}
		return llEnabled;
	}

	/** The language is enabled ("Enabled"). */
	public boolean isAvailable() {
		return isEnabled();
	}

	public boolean isActive() {
		return isEnabled();
	}

	public boolean isTranslatable() {
		return getTranslationEnabled();
	}

	public boolean isSpeechAvailable() {
		return getSpeakEnabled();
	}

	/** "EnabledPB": the language has phrasebooks. */
	public boolean hasPhrasebook() {
		return isPushEnabled();
	}

	/** "EnabledLL": the language can be learned. */
	public boolean isLearnable() {
		return isLlEnabled();
	}

	/** Listed among the phrasebook languages: it has phrasebooks ("EnabledPB"). */
	public boolean isVisibleInList() {
		return hasPhrasebook();
	}

	// The feed holds no key of its own for these; every enabled language ("Enabled") qualifies.
	public boolean isVisible() {
		return isEnabled();
	}

	public boolean isSpoken() {
		return isEnabled();
	}

	public boolean isSelectable() {
		return isEnabled();
	}

	public boolean isSearchable() {
		return isEnabled();
	}

	public boolean isInterfaceLanguage() {
		return isEnabled();
	}
}
