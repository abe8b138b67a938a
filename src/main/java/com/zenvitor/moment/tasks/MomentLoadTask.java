/*
 * Sends one MomentRef through a load request created for the MOMENT target and returns the
 * response's items as MomentRef objects. Before loading, isValid marks the ref as changed.
 * buildRequest then sends the ref's JSON as the filter and the config status as the offset.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentKey;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.VoteEntity;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.MomentRef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentLoadTask extends ListenerTask<MomentKey> {

    private final MomentRecord options;
    /**
     * Filled once in the constructor by initRequest, so every run reuses this same request object.
     */
    protected VoteEntity request;
    private final MomentRef moment;

    public MomentLoadTask(MomentContext context, MomentRef moment, MomentRecord holder,
                          ResultCallback2<MomentKey> callback) {
        super(context, callback);
        options = holder;
        this.moment = moment;
        initRequest();
    }

    protected void initRequest() {
        request = getContext().getTaskFactory().createLoadTask(MomentTarget.MOMENT);
    }

    @Override
    void deliverResults(ResultCallback2<MomentKey> callback, List<MomentKey> results) {
        callback.onResults(results);
    }

    protected JsonWrapper.ListFactory<MomentKey> createParser() {
        return new JsonWrapper.ListFactory<MomentKey>() {
            @Override
            public MomentKey build(String id, JSONObject item) {
                return parseItem(id, item);
            }
            @Override
            public List<MomentKey> create() {
                return new ArrayList<>();
            }
            public MomentKey parseItem(String id, JSONObject item) {
                return new MomentRef(item);
            }
        };
    }

    @Override
    protected boolean isValid() {
        // If the holder chain throws, the exception is discarded and true is still returned, so
        // the load goes ahead.
        try {
            // Both branches mark the ref as changed. Only a holder with no likes also sets its
            // status to 1.
            if (options.getViewInfo().getLikes().size() > 0) {
                moment.setChanged(true);
            } else {
                moment.setChanged(true);
                moment.setStatus(1);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected List<MomentKey> parseResponse(ActivityStats stats) {
        // Each item becomes a MomentRef; the parser ignores the id argument.
        return parseJsonArray(stats.getItems(), createParser());
    }

    @Override
    protected MomentRequest buildRequest() {
        request.setFilter(JsonUtils.toJson(moment));
        request.setOffset(getConfig().getStatus());
        return request;
    }
}
