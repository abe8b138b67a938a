/*
 * Parses the body through JsonResponse in the constructor and keeps its "data" object. getUrl
 * reads the "url" string from that object.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class UrlResponse extends JsonResponse {

    private JSONObject json;
    private JSONObject data;
    private String url;

    protected UrlResponse(int statusCode, byte[] body) {
        super(statusCode, body);
        // Any failure is logged and leaves data null, which getUrl treats as no URL. This includes
        // an empty body, for which getJsonBody gives null.
        try {
            json = getJsonBody();
            data = json.optJSONObject("data");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Caches the result. For {"data":{}} it returns "", the same as for a body that could not be
     * read.
     */
    public String getUrl() {
        if (url == null)
            if (data != null)
                url = data.optString("url", "");
            else
                url = "";
        return url;
    }

    public static UrlResponse create(int statusCode, byte[] body) {
        return new UrlResponse(statusCode, body);
    }

}
