/*
 * Wraps an HTTP response whose body is a JSON object. It keeps the parsed body and the profile
 * session so that subclasses can read the "data" section and build items for that profile. Success
 * is judged only by the body's "code" field, not by the HTTP status code.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Базовый класс для API Ответов
 */
public class ApiResponse extends HttpResponse {

	private JSONObject json;
    private JSONObject data;
	private final ProfileSession profile;
	
	ApiResponse(ProfileSession profile, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(oResponceCode, oHeaders, abBody);
		this.profile = profile;
		json = parseJson(abBody);
	}

    /**
     * A missing or non-object "data" makes optJSONObject return null; null is not cached, so every
     * later call looks the key up again and again returns null.
     */
    public JSONObject getData() {
        if(data == null)
            data = json.optJSONObject("data");
        return data;
    }

    protected ProfileSession getProfile() {
		return profile;
	}
	
	/** Возвращает код результата */
	public String getCode(){
		return json.optString("code");
	}
	
	/** Возвращает true если код результата = "000000" */
	public boolean isSuccess(){
		// Only an exact match counts: "0", " 000000" or a missing code (optString gives "") all
		// report failure.
		return  getCode().compareTo("000000") == 0;
	}
}
