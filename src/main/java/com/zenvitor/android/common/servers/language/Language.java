/*
 * Wraps a language record, keeping its title strings and locale once read, with "" as the
 * getStringOr fallback. getOrdering parses the "Data" string as a JSON object into an Ordering.
 */
package com.zenvitor.android.common.servers.language;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class Language extends JsonWrapper {
	public Language(JSONObject joWrapper) {
		super(joWrapper);
	}
	
	public Language() {
		super();
	}
	
	private String title;
	public String getTitle() {
		// An empty result is kept too, because only null triggers the lookup.
		if (title == null) {
			title = getStringOr("Title", "");
		}
		return title;
	}

	private String data;
	private String getDataString(){
		if (data == null)
			data = getStringOr("Data", "");
		return data;
	}
	
	private String locale;
	public String getLocale() {
		if (locale == null) {
			locale = getStringOr("Locale", "");
		}
		return locale;
	}
	
	private String spokenTitle;
	public String getSpokenTitle() {
		if (spokenTitle == null) {
			spokenTitle = getStringOr("TitleSpoken", "");
		}
		return spokenTitle;
	}

	private Ordering ordering;
	public Ordering getOrdering(){
		if (ordering != null)
			return ordering;

		String dataString = getDataString();
		// A parse failure stores an empty Ordering instead of throwing, so bad data is not parsed
		// again.
		try {
			ordering = new Ordering(dataString);
		} catch (JSONException e) {
			ordering = new Ordering();
		}

		return ordering;
	}
	
	private String shortTitle;
	public String getShortTitle() {
		if (shortTitle == null) {
			shortTitle = getStringOr("TitleShort", "");
		}
		return shortTitle;
	}
}
