package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.models.Maintenance;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfigResponse extends HttpResponse {
	private List<ServerConfig.Endpoint> endpoints;
	private JSONObject json;
	private String errorDescription;

	public ServerConfigResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
		// Null data becomes an empty object, so the getters return their defaults. A parse failure
		// is logged only for success status codes, and json becomes an empty object in that case.
		try {
            if (data != null) {
                json = parseJson(data);
            } else {
                json = new JSONObject();
            }
		} catch (Exception e) {
			if (isSuccessful(statusCode))
				AppLog.logError(e);
			json = new JSONObject();
		}
	}

    /**
     * A request that got no answer: the code and the error description, no headers or body.
     */
    public ServerConfigResponse(int statusCode, String data) {
        super(statusCode, (byte[]) null);
        this.errorDescription = data;
        this.json = new JSONObject();
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * True when the server answered with an error status, so its body may tell why (for example
     * a maintenance notice), as opposed to a request that got no answer at all.
     */
    public boolean withError() {
        return errorDescription == null && !isSuccessful();
    }

    /**
     * The maintenance notice in the body ("maintenance" object), or null when there is none.
     */
    public Maintenance getMaintenance() {
        JSONObject notice = json != null ? json.optJSONObject("maintenance") : null;
        return notice != null ? new Maintenance(notice) : null;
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
