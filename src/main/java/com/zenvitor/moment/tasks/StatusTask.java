/*
 * MomentActionTask whose request comes from the factory's refresh task, the same call PostTask
 * uses to send a post.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;

public class StatusTask extends MomentActionTask {
    public StatusTask(MomentContext momentContext, FeedType type, ResultCallback2<Moment> listener) {
        super(momentContext, type, listener);
    }

    @Override
    protected void initRequest() {
        request = getContext().getTaskFactory().createRefreshTask();
    }
}
