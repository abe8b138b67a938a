package com.zenvitor.moment.tasks;

import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.Moment;

import java.util.List;

/**
 * Cached moment task whose request is the followers request for MomentTarget.EQ.
 */
public class FollowersTask extends CachedMomentTask{

    public FollowersTask(MomentContext momentContext, ResultCallback2<Moment> listener) {
        super(momentContext, listener);
    }

    @Override
    protected void initRequest() {
        request = getContext().getTaskFactory().createEditTask(MomentTarget.EQ);
    }

    /**
     * The post is asked of the server: a cached copy (the one publishing cached) keeps the likes and comments it had
     * then, and would skip the request.
     */
    @Override
    List<Moment> loadCached() {
        return null;
    }
}
