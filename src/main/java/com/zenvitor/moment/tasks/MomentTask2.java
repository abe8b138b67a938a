/*
 * Configures a MomentEditor through chainable setters and sends it unchanged, since buildRequest
 * returns the same editor. parseResponse returns null and deliverResults does nothing, so on
 * success the listener gets no call; errors still reach onError through ListenerTask.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.MomentEditor;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;

import java.util.List;

public class MomentTask2 extends ListenerTask<Object> {
    protected MomentEditor api;

    public MomentTask2(final MomentContext momentContext, final ResultCallback2<Object> listener) {
        super(momentContext, listener);
        // Called from the constructor so subclasses can pick another editor; an override runs
        // before the subclass's own field initializers.
        initRequest();
    }

    protected void initRequest() {
        api = getContext().getTaskFactory().createSearchTask(MomentTarget.MOMENT);
    }

    @Override
    protected MomentRequest buildRequest() {
        return api;
    }

    public MomentTask2 setMomentId(final String momentId) {
        api.setTargetId(momentId);
        return this;
    }

    public MomentTask2 setText(final String text) {
        api.setTitle(text);
        return this;
    }

    public MomentTask2 setOffset(int offset) {
        api.setOffset(offset);
        return this;
    }

    /**
     * The total is stored as the editor's weight.
     */
    public MomentTask2 setTotal(int total) {
        api.setWeight(total);
        return this;
    }

    public MomentTask2 setCount(int count) {
        api.setCount(count);
        return this;
    }

    public MomentTask2 setStatus(int status) {
        api.setStatus(status);
        return this;
    }

    /**
     * The report type is stored as the editor's kind.
     */
    public MomentTask2 setReportType(int type) {
        api.setKind(type);
        return this;
    }

    /**
     * The author id is stored as the editor's filter.
     */
    public MomentTask2 setAuthorId(String authorId) {
        api.setFilter(authorId);
        return this;
    }

    public MomentTask2 setNote(String note) {
        // A null or empty note leaves any note already on the editor unchanged.
        if (!StringUtils.isEmpty(note))
            api.setBody(note);
        return this;
    }

    @Override
    protected List<Object> parseResponse(ActivityStats response) {
        return null;
    }

    @Override
    void deliverResults(ResultCallback2<Object> listener, List<Object> items) {

    }
}
