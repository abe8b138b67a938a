/*
 * Moment request that reads posts from the get-post URL for the helper and turns each reply into a
 * MomentResponse tagged with the "posts" endpoint name. Inherited parameters are cleared after the
 * base constructor runs.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.data.address.SettingsEntity;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.response.MomentResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PostsRequest extends AbstractMomentRequest implements SettingsEntity {

    @Override
    public Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, response);
    }

    public PostsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public MomentResponse parseResponse(int status, Map<String, List<String>> headers, byte[] response) throws UnsupportedEncodingException, JSONException  {
        // Response headers are ignored. The endpoint comes from getEndpoint(), so
        // ProfilePostsRequest, which does not override it, also gets "posts".
        return new MomentResponse(status, response, getEndpoint());
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getPostUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "posts";
    }
}
