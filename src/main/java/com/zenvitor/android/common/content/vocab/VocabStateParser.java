/*
 * Reads the integer State from a JSON Data string, giving 0 when it is absent. The constructor can
 * throw JSONException, which VocabPack turns into state 0.
 */
package com.zenvitor.android.common.content.vocab;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

/** Estado del vocabulario */
public class VocabStateParser extends JsonWrapper {
	public VocabStateParser(String data) throws JSONException {
		super(data);
	}

	public int getState() {
		return getIntOr("State", 0);
	}
}
