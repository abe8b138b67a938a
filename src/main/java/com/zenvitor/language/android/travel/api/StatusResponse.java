/*
 * Response wrapper that reads the "code" field from a JSON body and treats "000000" as success.
 * Create instances through parse: the constructor stores only the raw response, and the parse step
 * fills in the JSON object that the accessors read.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.http.response.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse extends HttpResponse {
    private JSONObject json;

    protected StatusResponse(int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) {
        super(oResponceCode, oHeaders, abBody);
    }

    public static StatusResponse parse(int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
        StatusResponse response = new StatusResponse(oResponceCode, oHeaders, abBody);
        // json stays null until this assignment, so getCode depends on the response having come
        // through parse.
        response.json = parseJson(abBody);
        return response;
    }

    /** Возвращает код результата */
    public String getCode(){
        return json.optString("code");
    }

    /** Возвращает true если код результата = "000000" */
    public boolean isSuccess(){
        // Only an exact "000000" counts as success; an absent code becomes "" through optString
        // and fails.
        return  getCode().compareTo("000000") == 0;
    }
}
