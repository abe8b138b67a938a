/*
 * Base for tasks that load Moments for one FeedType section through a sync request created in the
 * constructor. buildRequest resets that shared request and sets the offset and cursor from config.
 * parseResponse turns the items array into Moments, merges them into the moment cache for the
 * section, and passes them to convert for the subclass's result type.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.PollEntity;
import com.zenvitor.moment.data.address.PostDetails;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class SectionedMomentTask<T> extends ListenerTask<T> {

    private final FeedType section;
    protected PollEntity request;

    SectionedMomentTask(MomentContext context, ResultCallback2<T> listener, FeedType section) {
        super(context, listener);
        this.section = section;
        // initRequest runs inside this constructor, before any subclass fields are assigned.
        // setSection then applies to whichever request the override created.
        initRequest();
        request.setSection(section);
    }

    protected void initRequest() {
        request = getContext().getTaskFactory().createSyncTask();
    }

    @Override
    public void start() {
        // Unlike MomentTask.start, an empty target id never calls prepareTarget and never queues
        // the task. The listener gets a code 0 TaskMomentException instead, or nothing happens if
        // there is no listener.
        if (StringUtils.isEmpty(getTargetId())) {
            ResultCallback2<T> listener = getListener();
            if (listener != null)
                listener.onError(new TaskMomentException());
        } else
            getContext().getExecutor().getExecutorService().execute(this);
    }

    @Override
    void deliverResults(ResultCallback2<T> listener, List<T> models) {
        // Passes false as the second argument of onResults.
        listener.onResults(models, false);
    }

    @Override
    protected MomentRequest buildRequest() {
        // Cleared first so values from an earlier run of the same request object do not carry
        // over.
        request.clearParams();
        PostDetails settings = getConfig();
        if (hasOffset())
            request.setOffset(settings.getStatus());
        // The cursor is the config limit written as text; for example, 20 becomes "20".
        request.setCursor(String.valueOf(settings.getLimit()));
        return request;
    }

    protected List<Moment> parseMoments(JSONArray array) {
        return JsonUtils.toList(array, createParser());
    }

    protected JsonWrapper.ListFactory<Moment> createParser() {
        return new JsonWrapper.ListFactory<Moment>() {
            @Override
            public Moment build(String id, JSONObject item) {
                return parseItem(id, item);
            }
            @Override
            public List<Moment> create() {
                return new ArrayList<>();
            }
            public Moment parseItem(String id, JSONObject item) {
                return new Moment(item);
            }
        };
    }

    FeedType getSection() {
        return section;
    }

    @Override
    protected List<T> parseResponse(ActivityStats slot) {
        List<Moment> moments = parseMoments(slot.getItems());
        if (moments != null) {
            // The merge count is the full parsed size. A null parse skips the merge, and convert
            // receives null.
            getCache().getMomentCache().mergeMoments(getSection(), moments, moments.size());
        }
        return convert(moments);
    }

    abstract List<T> convert(List<Moment> models);

    /**
     * Subclasses return false to leave the offset unset after clearParams.
     */
    boolean hasOffset() {
        return true;
    }
}
