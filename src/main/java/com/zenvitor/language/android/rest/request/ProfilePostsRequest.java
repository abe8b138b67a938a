package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.data.address.FeedEntity;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Reuses PostsRequest's parsing and its "posts" endpoint name, but targets the profile posts URL.
 */
public class ProfilePostsRequest extends PostsRequest implements FeedEntity {

    public ProfilePostsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
    }

    @Override
    public String getUrl() {
        return getContext().getServiceUrls().getProfilePostsUrl(getHelper());
    }
}
