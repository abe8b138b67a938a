/*
 * Base for authenticated JSON POSTs. It keeps the inherited GetRequest headers and appends the
 * device id, an Authorization header from the context token and the user id. Three subclasses here
 * replace getHeaders entirely, while ReferenceNamesRequest uses this chain as is.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class UserAuthRequest<T> extends JsonPostRequest<T, AppContext> {

    public UserAuthRequest(AppContext context) {
        super(context);
    }

    public UserAuthRequest(AppContext context, JSONObject body) {
        super(context, body);
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> list = super.getHeaders();
        addDeviceID(list);
        addAuthorization(list);
        addUserID(list, getHPContext().getUserId());
        return list;
    }

    /**
     * Protected hook so a subclass can supply authorization differently while keeping the rest of
     * the chain.
     */
    protected void addAuthorization(Collection<NameValue> headers) {
        RequestHeaders.CommonHeaders.addAuthorization(headers, getHPContext().getAuthToken());
    }


}
