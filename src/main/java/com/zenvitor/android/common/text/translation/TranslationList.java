/*
 * Translation list JSON whose Translations array becomes a map from locale to TranslationEntry on
 * first access and is cached afterwards. A missing array or a JSONException yields an empty map.
 */
package com.zenvitor.android.common.text.translation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

public class TranslationList extends JsonWrapper {
	private Map<String, TranslationEntry> entries; 
	
	public TranslationList() { }
	
	public TranslationList(String value) throws JSONException {
		super(value);
	}

	public Map<String, TranslationEntry> getEntries(){
		if (entries == null){
			try {
				JSONArray jsonEntries = getJsonArray("Translations");
				entries = jsonEntries == null ?
						new HashMap<String, TranslationEntry>() :
						JsonUtils.toStringKeyedMap(jsonEntries, new EntryParser());
			} catch (JSONException e) {
				entries = new HashMap<String, TranslationEntry>();
			}
		}
		return entries;
	}
	
	public int getState(){
		// Defaults to 0 when State is absent.
		return getIntOr("State", 0);
	}

	private static class EntryParser implements JsonWrapper.MapObjectBuilder<String, TranslationEntry> {
		@Override
		public Map<String, TranslationEntry> create() {
			return new HashMap<String, TranslationEntry>();
		}

		@Override
		public void fill(Map<String, TranslationEntry> map, String id, JSONObject value) {
			TranslationEntry entry = new TranslationEntry(value);
			// Keyed by locale, so entries with the same locale overwrite each other, and entries
			// without a Locale all share the default key.
			map.put(entry.getLocale(), entry);
		}	
	}
}
