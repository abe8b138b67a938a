/*
 * Base for requests that send a JSON object as a POST body and parse the buffered reply.
 * Subclasses fill the shared body field through the put helpers, usually in constructors or
 * setters. writeBody later serializes that object as UTF-8 onto the connection, so the body must
 * be complete before the request is sent.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public abstract class JsonPostRequest<T, V extends ContextBase> extends GetRequest<T, V> {

    /**
     * The reference is final, but the object itself is mutable and is handed to helpers such as
     * PhoneRequest.
     */
    protected final JSONObject body;

    protected JsonPostRequest(V context) {
        this(context, new JSONObject());
    }

    protected JsonPostRequest(V context, JSONObject body) {
        super(context);
        this.body = body;
    }

    @Override
    public final HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected String getContentType() {
        return "application/json; charset=UTF-8";
    }

    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        return body.toString().getBytes("utf-8");
    }

    /**
     * JSON errors are swallowed, so a rejected value is silently left out of the body.
     */
    protected void put(String name, Object value) {
        try {
            body.put(name, value);
        } catch (Exception ignored) {
        }
    }

    protected void putInt(String name, int value) {
        try {
            body.put(name, value);
        } catch (Exception ignored) {
        }
    }

    protected void putLong(String name, long value) {
        try {
            body.put(name, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * optString returns "" when the key is missing.
     */
    protected String getString(String name) {
        return body.optString(name);
    }

    @Override
    protected List<NameValue> getParameters() {
        // No query parameters by default; the chat requests override this to add their method
        // name.
        return null;
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        byte[] bytes = getBodyBytes();
        if (bytes != null) {
            // Fixed-length mode sends exactly the UTF-8 byte count; for example, {"p":1} is 7
            // bytes.
            connection.setFixedLengthStreamingMode(bytes.length);
            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            try {
                out.write(bytes);
                out.flush();
            } finally {
                try {
                    // Close failures are ignored so they do not replace a successful write or an
                    // earlier exception.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public String toString() {
        return body.toString();
    }

}
