/*
 * Fetches a list of status entries through a report request created once in the constructor,
 * parsing each entry as MomentStatusInfo. Options are applied in two ways. withQuery and the mode
 * setters are kept in fields and copied into the request by buildRequest, while withFilter,
 * withSearch and withOffset write to the request immediately. parseResponse records the response's
 * hot-items flag, and deliverResults hands that flag to the callback as the more flag, so a
 * response must be parsed before delivery for the flag to describe it.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.MomentStatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedTask2 extends ListenerTask<Timestamped> {
    public FeedTask2(MomentContext megachacheContext, ResultCallback2<Timestamped> callback) {
        super(megachacheContext, callback);
        request = megachacheContext.getTaskFactory().createReportTask(MomentTarget.EQ);
    }

    private CountableTask request;
    /**
     * Sent by buildRequest as the page size; no method in this class changes it from 0.
     */
    private int page = 0;
    /**
     * Stays false until a response is parsed, so a delivery before that reports no more items.
     */
    private boolean hasMore = false;
    /**
     * Set to 0 by setModeDefault and 1 by setModeAlt (0 when neither is called), and sent as the
     * request flags.
     */
    private int sortMode;
    /**
     * Null until withQuery is called, and passed as the request filter even when null.
     */
    private String query;

    @Override
    protected MomentRequest buildRequest() {
        request.setFlags(sortMode);
        request.setFilter(query);
        request.setPageSize(page);
        return request;
    }

    @Override
    void deliverResults(ResultCallback2<Timestamped> callback, List<Timestamped> items) {
        callback.onResults(items, hasMore);
    }

    @Override
    protected List<Timestamped> parseResponse(ActivityStats stats){
        hasMore = stats.hasHotItems();
        return parseJsonArray(stats.getItems(), createParser());
    }

    public FeedTask2 withQuery(String value){
        query = value;
        return this;
    }

    public FeedTask2 setModeDefault() {
        sortMode = 0;
        return this;
    }

    public FeedTask2 setModeAlt() {
        sortMode = 1;
        return this;
    }

    protected ListFactory<Timestamped> createParser() {
        return new ListFactory<Timestamped>() {
            @Override
            public Timestamped build(String key, JSONObject json) {
                return parseItem(key, json);
            }

            @Override
            public List<Timestamped> create() {
                return new ArrayList<>();
            }

            public Timestamped parseItem(String key, JSONObject json) {
                // Every item is parsed as MomentStatusInfo, and the key argument is not used.
                return new MomentStatusInfo(json);
            }
        };
    }

    public FeedTask2 withFilter(String value){
        request.setLabel(value);
        return  this;
    }

    public FeedTask2 withSearch(String value){
        request.setTargetId(value);
        return  this;
    }

    public FeedTask2 withOffset(int value){
        request.setLimit(value);
        return  this;
    }
}
