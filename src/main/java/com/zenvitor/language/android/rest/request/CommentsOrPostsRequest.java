/*
 * Moment request that targets comments or posts depending on the inherited section.
 * FeedType.COMMENTS gives the "comments" endpoint and the put-comment URL, and anything else gives
 * "posts" and the put-post URL. Inherited parameters are cleared once the base constructor
 * returns.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.data.address.PollEntity;
import com.zenvitor.moment.helpers.MomentTarget;

public class CommentsOrPostsRequest extends AbstractMomentRequest implements PollEntity {

    public CommentsOrPostsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getEndpoint() {
        return isComments() ? "comments" : "posts";
    }

    private boolean isComments(){
        // Checked on every call rather than stored, so the endpoint and the URL always agree.
        return section == FeedType.COMMENTS;
    }

    @Override
    public String getUrl() {
        return isComments() ? getContext().getServerEndpoints().putCommentUrl(getHelper())
                : getContext().getServerEndpoints().putPostUrl(getHelper());
    }
}
