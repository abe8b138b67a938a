/*
 * Moment request for the "unfollow" endpoint, aimed at the unfollow URL built from the helper.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.data.address.ShareEntity;
import com.zenvitor.moment.helpers.MomentTarget;

public class UnfollowRequest extends AbstractMomentRequest implements ShareEntity {

    public UnfollowRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        // Runs after the base constructor, so parameters it set do not carry over into this
        // request.
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().unfollowUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "unfollow";
    }
}
