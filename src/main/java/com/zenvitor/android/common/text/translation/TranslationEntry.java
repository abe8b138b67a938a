/*
 * Read-only view of one translation JSON object. Locale, title, transcription and state are read
 * with defaults. The comments map is parsed on first use and cached.
 */
package com.zenvitor.android.common.text.translation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

public class TranslationEntry extends JsonWrapper {
	private Map<String, String> comments;
	
	public TranslationEntry(JSONObject json) {
		super(json);
	}
	
	public TranslationEntry() { }

	public String getLocale() {
		return getStringOr("Locale", "");
	}
	
	public String getTitle() {
		return getStringOr("Title", "");
	}

	public TranslationState getState() {
		// A missing State reads as ENABLE; an unknown code throws from fromCode.
		return TranslationState.fromCode(getIntOr("State", TranslationState.ENABLE.code));
	}
	
	public String getTranscription() {
		return getStringOr("Transcription", "");
	}

	public Map<String, String> getComments(){
		// Parsed only once. A missing Comments object or any parse failure caches an empty map, so
		// later calls never retry.
		if (comments == null) {
			try {
				JSONObject jsonComments = getJsonObject("Comments");
				if (jsonComments != null) {
					comments = JsonUtils.toStringMap(jsonComments);
				} else {
					comments = new HashMap<String, String>();
				}
			} catch (Exception e) {
				comments =  new HashMap<String, String>();
			}
		}
		return comments;
	}
	
	/**
	 * Only reads. Returns the comment in the given language, or null when there is none.
	 */
	public String getComment(String language){
		return getComments().get(language);
	}
}
