package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfigResponse extends HttpResponse {
	private List<ServerConfig.Endpoint> endpoints;
	private JSONObject json;

	public ServerConfigResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
		// Null data becomes an empty object, so the getters return their defaults. A parse failure
		// is logged only for success status codes, and json is not assigned in that case.
		try {
            if (data != null) {
                json = parseJson(data);
            } else {
                json = new JSONObject();
            }
		} catch (Exception e) {
			if (isSuccessful(statusCode))
				AppLog.logError(e);
		}
	}

    public ServerConfigResponse(int statusCode, String data) {
        super(statusCode, data);
    }
	
	public int getCompatibilities(){
		return json.optInt("compatibilities", 0);
	}
	
	public int getFlags(){
		return json.optInt("flags", 0);
	}
	
	public String getLinksMarker() {
		return json.optString("linksMarker");
	}
	
	/**
	 * The endpoint list is parsed once and cached. It returns null when "endpoints" is absent, and
	 * because null is not cached, every call checks again.
	 */
	public List<ServerConfig.Endpoint> getEndpoints() {
		if(endpoints == null){
			final JSONArray jarr = json.optJSONArray("endpoints");
                if (jarr != null) {
                    endpoints = JsonUtils.toList(jarr, ServerConfig.parser);
                }
		}
		
		return endpoints;
	}
}
