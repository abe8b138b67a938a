package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.tasks.CountableTask;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Reads the follow lists (method getfollows) of targetId, or of the caller when none is set.
 */
public class FollowsRequest extends AbstractMomentRequest implements CountableTask {

    public FollowsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getFollowsUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "follows";
    }

    @Override
    public void setPageSize(int size) {
        putInt("limit", size);
    }
}
