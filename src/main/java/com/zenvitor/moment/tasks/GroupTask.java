/*
 * Loads one moment by reference and record through MomentLoadTask; it differs only in taking its
 * request from the factory's load task for the EQ target.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.contract.MomentKey;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.MomentRef;

public class GroupTask extends MomentLoadTask {
    public GroupTask(MomentContext context, MomentRef momentID, MomentRecord record, ResultCallback2<MomentKey> listener) {
        super(context, momentID, record, listener);
    }

    @Override
    protected void initRequest() {
        request = getContext().getTaskFactory().createLoadTask(MomentTarget.EQ);
    }
}
