/*
 * Mirrors RevisionRequest in path, GET method, "rev" default parameter and caching rule, but
 * parses the reply into a HeadersResponse. The constructor's revision decides isCacheable() and is
 * what getRevision() returns. The "rev" parameter is taken from AppConfig's getCdnRevPhr() at call
 * time.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.api.BaseApiRequest;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.HeadersResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RevisionStatusRequest extends BaseApiRequest {

    private final String path;
    private int revision;

    public RevisionStatusRequest(String path, int revision) {
        this.path = path;
        this.revision = revision;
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
        List<NameValue> params = new ArrayList<>();
        // Independent of the revision field: a request built with revision 0 still sends the
        // current AppConfig value.
        params.add(new BasicNameValue("rev", String.valueOf(AppConfig.getInstance().getCdnRevPhr())));
        return params;
    }

    @Override
    protected boolean isCacheable() {
        // Caching needs a positive revision; e.g. revision 5 is cacheable, while 0 or -1 is not.
        return revision > 0;
    }

    @Override
    protected int getRevision() {
        return revision;
    }

    //region Parse Responses
    protected HeadersResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        // Both the response headers and the body are passed on to HeadersResponse.parse.
        return HeadersResponse.parse(status, headers, response);
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    //endregion

}
