/*
 * Read-only view of a language translation record with lazily cached fields. The sort key falls
 * back to the display text when empty. Bit 0 of the "state" integer decides whether the
 * translation is enabled. The nested "data" JSON string is parsed into PublishSettings.
 */
package com.zenvitor.language.android.servers.web.catalog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class LanguageTranslation extends JsonWrapper {
	private String code;
	private String text;
	private String sortKey;
	private PublishSettings settings;
	/**
	 * -1 marks an unread state.
	 */
	private int state = -1;
	private int cachedRank = -1;

	public LanguageTranslation(JSONObject js) {
		super(js);
	}

	public String getCode() {
		if (code == null)
			code = getString("code");
		return code;
	}

	public String getSortKey() {
		if (sortKey == null) {
			sortKey = getString("sortKey");
			// An empty or missing "sortKey" falls back to the text, so sorting uses the visible
			// name.
			if (TextUtils.isEmpty(sortKey))
				sortKey = getText();
		}
		return sortKey;
	}

	public String getText() {
		if (text == null)
			text = getString("text");
		return text;
	}

	public int getState() {
		if (state == -1)
			state = getInt("state");
		return state;
	}

	public boolean isEnabled() {
		// Only bit 0 counts: state 3 is enabled, state 2 is not.
		return (getState() & 1) == 1;
	}

	public PublishSettings getSettings() {
		if (settings == null) {
			try {
				// A parse failure of "data" yields settings built from an empty object, whose
				// flags then read as false.
				settings = new PublishSettings(getStringOr("data", ""));
			} catch (JSONException e) {
				settings = new PublishSettings(new JSONObject());
			}
		}
		return settings;
	}
}
