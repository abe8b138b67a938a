/*
 * A GET request to the endpoint-get URL that asks for data at a given revision, optionally
 * narrowed to one entity id. The buffered reply is parsed as an AuthResponse. The header list is
 * built from scratch and includes HPConnection only when app config enables it.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.RequestHeaders.CommonHeaders;
import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RevisionRequest2 extends GetRequest<AuthResponse, AppContext> {

    private int revision;
    /**
     * -1 means no entity, and only positive ids are sent.
     */
    private int entityId = -1;

    public RevisionRequest2(AppContext context, int revision) {
        super(context);
        this.revision = revision;
    }

    @Override
    protected AuthResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected AuthResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return AuthResponse.create(istatus, headers, body);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getEndpointGetUrl();
    }

    @Override
    public List<NameValue> getHeaders() {
        // No Content-Type is added here, matching GetRequest's null content type.
        List<NameValue> list = new ArrayList<NameValue>();
        CommonHeaders.addAuthorization(list, getHPContext().getAuthToken());
        CommonHeaders.addUserId(list, getHPContext().getUserId());
        CommonHeaders.addBundleId(list);
        CommonHeaders.addHPConnection(list);
        CommonHeaders.addAppVersion(list);
        CommonHeaders.addDevice(list);
        CommonHeaders.addDeviceId(list);
        return list;
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> list = new ArrayList<NameValue>();
        // rev is always sent, for example rev=5, even when the revision is 0 or negative.
        RequestHeaders.addIntParameter(list, "rev", revision);
        // Ids of 0 or below, including the default -1, leave out the id parameter; for example,
        // setEntityId(7) adds id=7.
        if (entityId > 0)
            RequestHeaders.addIntParameter(list, "id", entityId);
        return list;
    }

    /**
     * Returns this for chaining; it must be called before the request builds its parameters.
     */
    public RevisionRequest2 setEntityId(int entityId) {
        this.entityId = entityId;
        return this;
    }
}
