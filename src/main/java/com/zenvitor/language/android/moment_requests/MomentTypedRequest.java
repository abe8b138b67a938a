package com.zenvitor.language.android.moment_requests;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.CommentsOrPostsRequest;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.helpers.MomentTarget;

public class MomentTypedRequest extends CommentsOrPostsRequest {
    public MomentTypedRequest(ProfileSession profile, MomentTarget helper) {
        super(profile, helper);
    }

    private boolean isComments() {
        // Reads the section inherited from CommentsOrPostsRequest.
        return section == FeedType.COMMENTS;
    }

    @Override
    public String getUrl() {
        // Chosen on every call, so changing the section switches between the comments and posts
        // endpoints. It sends a post or comment (a new one, or one whose state changed).
        return isComments()
                ? getContext().getServerEndpoints().putCommentUrl(getHelper())
                : getContext().getServerEndpoints().putPostUrl(getHelper());
    }
}
