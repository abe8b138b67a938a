/*
 * Sends one Moment to the server in the section given at construction and returns the Moments the
 * server sends back, unchanged. Before the request, isValid removes the moment's key from the
 * moment and type caches. buildRequest sends a copy of the moment. For COMMENTS it uses
 * copyWithTid and puts the copy in the comment ids; for other sections it uses copyBase and puts
 * it in the moment ids. setMoment must be called before the task runs.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentActionTask extends SectionedMomentTask<Moment> {

    private Moment moment;

    public MomentActionTask(MomentContext context, FeedType section,
                            ResultCallback2<Moment> callback) {
        super(context, callback, section);
        // The superclass constructor has already called initRequest and set the section. This call
        // creates a second request object, and the next line sets the section on that one.
        initRequest();
        request.setSection(section);
    }

    @Override
    void deliverResults(ResultCallback2<Moment> callback, List<Moment> results) {
        callback.onResults(results);
    }

    @Override
    protected MomentRequest buildRequest() {
        if(getSection() == FeedType.COMMENTS) {
            Moment post = moment.copyWithTid();
            request.setCommentIds(JsonUtils.wrapToJsonArray(post));
        }
        else {
            Moment post = moment.copyBase();
            request.setMomentIds(JsonUtils.wrapToJsonArray(post));
        }
        return request;
    }

    @Override
    protected boolean isValid() {
        // Any exception from the caches is discarded and the load still goes ahead. A null moment
        // skips the removal.
        try {
            if (moment != null) {
                getCache().getMomentCache().removeFromAll(moment.getKey());
                getCache().getTypeCache().removeByMomentId(moment.getKey());
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected List<Moment> parseResponse(ActivityStats slot) {
        // Parses the items directly, so this task does not merge the results into the moment cache
        // as the superclass parseResponse does.
        return parseMoments(slot.getItems());
    }

    @Override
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

    public MomentActionTask setMoment(Moment moment) {
        this.moment = moment;
        return this;
    }

    @Override
    List<Moment> convert(List<Moment> models) {
        return models;
    }

    @Override
    boolean hasOffset() {
        return true;
    }
}
