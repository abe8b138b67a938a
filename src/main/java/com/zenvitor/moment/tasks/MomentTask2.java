package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.MomentEditor;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;

import java.util.List;

/**
 * Task that sets up an editor request through chained setters. Each setter writes straight into
 * api and returns this, so calls can be chained in any order before the task runs.
 */
public class MomentTask2 extends ListenerTask<Object> {
    protected MomentEditor api;

    public MomentTask2(final MomentContext momentContext, final ResultCallback2<Object> listener) {
        super(momentContext, listener);
        // initRequest runs from this constructor, so api must be set there before any setter is
        // called. Subclass overrides run before the subclass's own field initializers.
        initRequest();
    }

    protected void initRequest() {
        api = getContext().getTaskFactory().createEditor(MomentTarget.MOMENT);
    }

    @Override
    protected MomentRequest buildRequest() {
        return api;
    }

    public MomentTask2 setFilterText(final String filterText) {
        api.setFilterText(filterText);
        return this;
    }

    public MomentTask2 setSortOrder(final String order) {
        api.setSortOrder(order);
        return this;
    }

    public MomentTask2 setOffset(int offset) {
        api.setOffset(offset);
        return this;
    }

    public MomentTask2 setLimit(int limit) {
        api.setMaxCount(limit);
        return this;
    }

    public MomentTask2 setMode(int flags) {
        api.setMode(flags);
        return this;
    }

    public MomentTask2 setStatus(int status) {
        api.setStatus(status);
        return this;
    }

    public MomentTask2 setType(int type) {
        api.setType(type);
        return this;
    }

    public MomentTask2 setUserName(String userName) {
        api.setFilter(userName);
        return this;
    }

    public MomentTask2 setTagName(String tagName) {
        // A null or empty tag name leaves any tag already on the editor unchanged.
        if (!StringUtils.isEmpty(tagName))
            api.setTagName(tagName);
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
