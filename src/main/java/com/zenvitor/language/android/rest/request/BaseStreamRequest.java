package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Base of the HTTP requests: one HttpURLConnection per execute. The parameters go into the query
 * string, the headers are set as request properties, subclasses write the body and turn the
 * status, headers and response stream into their response object.
 */
public abstract class BaseStreamRequest<T, V extends ContextBase> {
    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final int DEFAULT_READ_TIMEOUT = 30000;

    protected final V hpContext;

    protected BaseStreamRequest(V context) {
        this.hpContext = context;
    }

    public V getHPContext() {
        return hpContext;
    }

    public abstract String getUrl();

    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    protected String getContentType() {
        return null;
    }

    /**
     * The content type goes in as a header when there is one.
     */
    public List<NameValue> getHeaders() {
        List<NameValue> headers = new ArrayList<NameValue>();
        String contentType = getContentType();
        if (contentType != null && !contentType.isEmpty())
            RequestHeaders.CommonHeaders.addContentType(headers, contentType);
        return headers;
    }

    /**
     * Query parameters; null sends none.
     */
    protected List<NameValue> getParameters() {
        return null;
    }

    protected int getConnectTimeout() {
        return DEFAULT_CONNECT_TIMEOUT;
    }

    protected int getReadTimeout() {
        return DEFAULT_READ_TIMEOUT;
    }

    /**
     * Called for every method but GET. The default writes no body.
     */
    protected void writeBody(HttpURLConnection connection) throws IOException {
    }

    protected abstract T createResponse(int status, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException;

    /**
     * The response for a request that got no HTTP answer. The default gives null, so execute
     * rethrows the failure.
     */
    protected T createWithError(int errorCode, String desc) {
        return null;
    }

    /**
     * Sends the request and hands the status, headers and body (the error body for a status of
     * 400 and above) to createResponse. A connection failure goes to createWithError with code -1;
     * when that gives null the IOException is thrown.
     */
    public T execute() throws IOException, JSONException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            HttpMethod method = getMethod();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(getConnectTimeout());
            connection.setReadTimeout(getReadTimeout());
            connection.setUseCaches(false);
            List<NameValue> headers = getHeaders();
            if (headers != null) {
                for (NameValue header : headers)
                    connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (method != HttpMethod.GET) {
                connection.setDoOutput(true);
                writeBody(connection);
            }

            int status = connection.getResponseCode();
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (stream == null)
                stream = new ByteArrayInputStream(new byte[0]);
            try {
                return createResponse(status, connection.getHeaderFields(), stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            T error = createWithError(-1, e.getMessage());
            if (error != null)
                return error;
            throw e;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The URL with the parameters appended as a UTF-8 encoded query string.
     */
    protected String buildUrl() throws IOException {
        String url = getUrl();
        List<NameValue> parameters = getParameters();
        if (parameters == null || parameters.isEmpty())
            return url;
        StringBuilder query = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (NameValue parameter : parameters) {
            query.append(separator)
                    .append(URLEncoder.encode(parameter.getName(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameter.getValue() != null ? parameter.getValue() : "", "UTF-8"));
            separator = '&';
        }
        return query.toString();
    }

    protected static byte[] readToArray(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    protected static void addBundleID(List<NameValue> headers) {
        RequestHeaders.CommonHeaders.addBundleId(headers);
    }

    protected static void addDeviceID(List<NameValue> headers) {
        RequestHeaders.CommonHeaders.addDeviceId(headers);
    }

    protected static void addUserID(List<NameValue> headers, String userId) {
        RequestHeaders.CommonHeaders.addUserId(headers, userId);
    }

    protected static void addAuthorization(List<NameValue> headers, String token) {
        RequestHeaders.CommonHeaders.addAuthorization(headers, token);
    }

    protected static void addSessionToken(List<NameValue> headers, String sessionToken) {
        RequestHeaders.CommonHeaders.addSessionToken(headers, sessionToken);
    }

    protected static void addEndpointID(List<NameValue> headers, int endpointId) {
        RequestHeaders.CommonHeaders.addEndpoint(headers, endpointId);
    }

    protected static void addParameter(List<NameValue> parameters, String name, String value) {
        RequestHeaders.addParameter(parameters, name, value);
    }

    protected static void addIntParameter(List<NameValue> parameters, String name, Integer value) {
        RequestHeaders.addIntParameter(parameters, name, value);
    }
}
