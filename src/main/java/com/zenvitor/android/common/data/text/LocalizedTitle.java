package com.zenvitor.android.common.data.text;

import com.zenvitor.android.common.json.models.DataItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phrase's title in one language, as a translation stores it: its text, the meaning shown in
 * place of the text ("overmean") and its transcriptions.
 */
public class LocalizedTitle extends DataItem {
	private final String caption;
	private final Transcriptions transcriptions;

	public LocalizedTitle(JSONObject json) {
		super(json);
		this.caption = json != null ? json.optString("overmean", "") : "";
		this.transcriptions = new Transcriptions(json != null ? json.opt("transcription") : null);
	}

	public String getCaption() {
		return caption;
	}

	public Transcriptions getTranscriptions() {
		return transcriptions;
	}

	public String getTranscription(String language) {
		return transcriptions.get(language);
	}

	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject json = super.toJObject();
		json.put("overmean", caption);
		json.put("transcription", transcriptions.toJson());
		return json;
	}
}
