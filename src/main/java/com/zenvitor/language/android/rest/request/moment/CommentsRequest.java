package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.tasks.SettableTask;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Gets the comments of a moment (method getcomment): the moment under targetId.
 */
public class CommentsRequest extends AbstractMomentRequest implements SettableTask {

    public CommentsRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getCommentUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "comments";
    }

    @Override
    public void setPosition(int position) {
        putInt("position", position);
    }

    @Override
    public void setTimestamp(long timestamp) {
        putLong("timestamp", timestamp);
    }

    /** The moment whose comments are loaded; sent as targetId. */
    @Override
    public void setCommentTarget(String commentTarget) {
        put("targetId", commentTarget);
    }
}
