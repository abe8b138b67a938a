/*
 * Base for GET requests that add device identification, plus the context's auth token as an
 * Authorization header, on top of the GetRequest headers. Subclasses supply the URL and the
 * response parsing.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.core.AppContext;

import java.util.List;

public abstract class DeviceAuthRequest<T extends HttpResponse> extends GetRequest<T, AppContext> {

    public DeviceAuthRequest(AppContext context) {
        super(context);
    }

    @Override
    public List<NameValue> getHeaders() {
        // Extends the inherited list rather than replacing it, so the BundleID header from
        // GetRequest stays.
        List<NameValue> list = super.getHeaders();
        addDeviceID(list);
        addParameter(list, "Authorization", getHPContext().getAuthToken());
        return list;
    }

}
