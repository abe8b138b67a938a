/*
 * A GET request with device auth headers that asks for a file in one of two sizes. The size is
 * sent as the fileType query parameter, and the reply body is parsed as a JsonBodyResponse. The
 * target address is read from the url field.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.JsonBodyResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FileRequest extends DeviceAuthRequest<JsonBodyResponse> {

    public enum FileSize {SMALL, BIG};

    private FileSize fileSize;
    private String url;

    /**
     * Protected, so instances are created only by subclasses or by code in this package.
     */
    protected FileRequest (AppContext context) {
        super(context);
    }

    @Override
    protected JsonBodyResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected JsonBodyResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return JsonBodyResponse.create(istatus, headers, body);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> list = new ArrayList<NameValue>();
        // Any value other than SMALL, including null, maps to "big".
        list.add(new BasicNameValue("fileType", fileSize == FileSize.SMALL ? "small" : "big"));
        return list;
    }
}
