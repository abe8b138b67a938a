/*
 * Builds a JSON POST for the chat translation server at a URL the caller gives, and turns its
 * reply into a DataTranslateResponse. Callers chain the setters to fill the short request keys.
 * The constructor's method string is sent as the only "method" parameter. The base request's
 * createResponse hands the status and the raw bytes to parseResponse.
 */
package com.zenvitor.language.android.servers.translate;

import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChatTranslateRequest extends JsonPostRequest {
    private final String url;
    private final String method;

    public ChatTranslateRequest(AppContext context, String url, String method) {
        super(context);
        this.url = url;
        this.method = method;
    }

    public ChatTranslateRequest setInputSource(String source) {
        put("is", source);
        return this;
    }

    public ChatTranslateRequest setFilter(String filter) {
        put("fl", filter);
        return this;
    }

    /**
     * The flag is sent as the integer 1 or 0, not as a boolean.
     */
    public ChatTranslateRequest setCacheDisabled(boolean cacheDisabled) {
        putInt("cachedis", cacheDisabled ? 1 : 0);
        return this;
    }

    public ChatTranslateRequest setTargetLanguage(String lang) {
        put("tl", lang);
        return this;
    }

    public ChatTranslateRequest setContext(String context) {
        put("ct", context);
        return this;
    }

    public ChatTranslateRequest setLanguage(String language) {
        put("lng", language);
        return this;
    }

    protected boolean withCache() {
        return true;
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which is one day when read as milliseconds; this goes with
     * withCache() returning true.
     */
    protected int getCacheMaxAge() {
        return 24 * 60 * 60 * 1000;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected int getConnectTimeout() {
        return 30 * 1000;
    }

    @Override
    protected int getReadTimeout() {
        return 30 * 1000;
    }

    /**
     * Only the method name travels as a parameter; the values from the setters go through put and
     * putInt instead.
     */
    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("method", method));
        return params;
    }

    /**
     * Kept apart from createResponse so a subclass can replace the parsing; the headers are not
     * used and the bytes are passed on unparsed.
     */
    protected DataTranslateResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
        return new DataTranslateResponse(statusCode, data);
    }

    @Override
    protected DataTranslateResponse createResponse(int statusCode, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, headers, data);
    }
}
