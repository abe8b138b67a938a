/*
 * GET request for a caller-given path whose reply is parsed into an ItemListResponse. It supplies
 * no default parameters, leaves the inherited parameters unchanged, and always reports itself as
 * cacheable.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.api.BaseApiRequest;
import com.zenvitor.language.android.rest.response.ItemListResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LookupRequest extends BaseApiRequest {

    private final String path;

    public LookupRequest(String path) {
        this.path = path;
    }

    @Override
    public List<NameValue> getParameters() {
        return super.getParameters();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected List<NameValue> getDefaultParameters() {
        // Returns null rather than a "rev" list as RevisionRequest does, so this class contributes
        // no default parameters.
        return null;
    }

    //region Parse Responses
    protected ItemListResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return ItemListResponse.parse(status, headers, response);
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    //endregion

    @Override
    protected boolean isCacheable() {
        // Always true, regardless of any revision, whereas RevisionRequest caches only for a
        // positive revision.
        return true;
    }
}
