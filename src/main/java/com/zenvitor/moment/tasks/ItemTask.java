/*
 * Sends a vote request made from the first cached type entry for the task's target, the last date
 * as label and the count given at construction.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.HistoryType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.MomentEntry;

public class ItemTask extends MomentsTask {
    /**
     * Holds the constructor's itemType argument, which is sent as the request count.
     */
    private final int itemCount;

    public ItemTask(MomentContext context, int itemType, ResultCallback2<MomentEntry> listener, HistoryType historyType) {
        super(context, listener, historyType);
        itemCount = itemType;
    }

    @Override
    protected void initRequest() {
        request = getContext().getTaskFactory().createVoteTask(MomentTarget.EQ);
    }


    @Override
    protected MomentRequest buildRequest() {
        request.clearParams();
        final MomentEntry momentEntry = getCache().getTypeCache().getFirst(getTarget());
        // With no cached entry, no target id is set after the params are cleared.
        if (momentEntry != null) {
            request.setTargetId(momentEntry.getUid());
        }
        request.setLabel(getLastDate());
        request.setCount(itemCount);
        return request;
    }
}
