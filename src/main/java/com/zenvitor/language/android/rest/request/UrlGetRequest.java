/*
 * Fetches server configuration with a plain GET whose URL, query parameters and timeouts all come
 * from the EndpointSource passed in. It runs against a new OfflineFacade context instead of an app
 * context. It sends only app and device identification headers, without authorization. Both
 * successful replies and errors are turned into ServerConfigResponse objects.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.tasks.config.EndpointSource;
import com.zenvitor.language.android.rest.request.RequestHeaders.CommonHeaders;
import com.zenvitor.language.android.rest.response.ServerConfigResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Extends the raw BaseStreamRequest type, so the compiler does not check the response and context
 * types here.
 */
public class UrlGetRequest extends BaseStreamRequest {

    private final EndpointSource requestSource;
    /**
     * Sent as the AdvancedConnection header, with the value 1 or 0.
     */
    private final boolean advancedConnection;

    public UrlGetRequest(EndpointSource requestSource, boolean advancedConnection) {
        super(new OfflineFacade());
        this.requestSource = requestSource;
        this.advancedConnection = advancedConnection;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getContentType() {
        // An empty string here, rather than GetRequest's null.
        return "";
    }

    @Override
    public String getUrl() {
        return requestSource.getUrl();
    }

    @Override
    protected List<NameValue> getParameters() {
        return requestSource.getLoginData();
    }

    // GET request: nothing to write
    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {

    }

    @Override
    protected ServerConfigResponse createResponse(int istatus, Map headers, InputStream stream) throws IOException, JSONException {
        return buildResponse(istatus, headers, stream);
    }

    protected ServerConfigResponse buildResponse(int istatus, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException {
        // The stream is always read fully, even when the bytes are then discarded.
        byte[] body = readToArray(stream);
        // The bytes are kept only when the source is cached-only. Otherwise, for example on a 200
        // reply from a non-cached source, the response is built with null in place of the body.
        return new ServerConfigResponse(istatus, headers, requestSource.isCachedOnly() ? body : null);
    }

    @Override
    protected ServerConfigResponse createWithError(int errorCode, String desc) {
        return buildErrorResponse(errorCode, desc);
    }

    /**
     * Builds the response used for failures reported through createWithError, from the error code
     * and description.
     */
    protected ServerConfigResponse buildErrorResponse(int errorCode, String desc) {
        return new ServerConfigResponse(errorCode, desc);
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> headers = new ArrayList<NameValue>();

        CommonHeaders.addBundleId(headers);
        CommonHeaders.addAppVersion(headers);
        // Always added, because the boxed 1 or 0 is never null.
        CommonHeaders.addAdvancedConnection(headers, advancedConnection ? 1 : 0);
        CommonHeaders.addDevice(headers);
        CommonHeaders.addDeviceId(headers);
        return headers;
    }

    @Override
    protected int getConnectTimeout() {
        // Both timeouts use the same source value; for example, 5000 ms gives five seconds to
        // connect and five seconds for reads.
        return requestSource.getTimeoutMillis();
    }

    @Override
    protected int getReadTimeout() {
        return requestSource.getTimeoutMillis();
    }
}
