package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.data.address.FeedEntity;
import com.zenvitor.moment.helpers.MomentTarget;

import org.json.JSONArray;

/**
 * Reuses PostsRequest's parsing and its "posts" endpoint name, but reads the posts of the given
 * ids (method getpostbyid; the ids under momentIds) instead of the feed.
 */
public class ProfilePostsRequest extends PostsRequest implements FeedEntity {

    public ProfilePostsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getPostByIdUrl(getHelper());
    }

    @Override
    public void setFeedItems(JSONArray datas) {
        setMomentIds(datas);
    }
}
