package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.data.address.VoteEntity;
import com.zenvitor.moment.helpers.MomentTarget;
import org.json.JSONArray;

/**
 * Likes or un-likes a moment (method putlike): the moment under targetId, the like type under flags.
 */
public class LikesRequest extends AbstractMomentRequest implements VoteEntity {

    public LikesRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().putLikeUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "likes";
    }

    @Override
    public void setVotes(JSONArray datas) {
        put("votes", datas);
    }
}
