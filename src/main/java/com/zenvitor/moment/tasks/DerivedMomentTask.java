/*
 * MomentTask2 variant whose editor comes from the factory's search task for the EQ target instead
 * of the MOMENT target.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;

public class DerivedMomentTask extends MomentTask2 {

    /**
     * The parent constructor calls this, so it runs before this class's constructor body.
     */
    @Override
    protected void initRequest() {
        api = getContext().getTaskFactory().createSearchTask(MomentTarget.EQ);
    }

    public DerivedMomentTask(MomentContext momentContext, ResultCallback2<Object> listener) {
        super(momentContext, listener);
    }


}
