/*
 * Moment request for the "follows" endpoint, aimed at the put-follow URL built from the helper.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.data.address.QuestionEntity;
import com.zenvitor.moment.helpers.MomentTarget;

public class FollowRequest extends AbstractMomentRequest implements QuestionEntity {

    public FollowRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        // Runs after the base constructor, so any parameters set during base construction are
        // dropped.
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().putFollowUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "follows";
    }
}
