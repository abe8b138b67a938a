package com.zenvitor.moment.tasks;

import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Map task whose request comes from the factory's delete task for the EQ target.
 */
public class MomentListTask extends MomentMapTask {
    public MomentListTask(MomentContext momentContext, ResultCallback2<PlaceInfo> callback) {
        super(momentContext, callback);
    }

    @Override
    protected void initRequest() {
        request = getContext().getTaskFactory().createDeleteTask(MomentTarget.EQ);
    }
}
