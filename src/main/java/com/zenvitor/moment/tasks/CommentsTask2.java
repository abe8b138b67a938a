/*
 * Loads the comments of one moment as a paged task of kind COMMENTS. parseResponse turns the
 * response items into comment moments, sorts them, merges them into the moment cache under this
 * kind and dispatches them. It then wraps them, together with the optional parent moment from the
 * response, in a single MomentSection. The with* methods write paging and sort values straight
 * into the worker request, and buildRequest adds the moment id, an empty filter and position 1
 * before returning it.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentSection;

import java.util.List;

import org.json.JSONObject;

public class CommentsTask2 extends PagedTask<MomentSection> {
    public CommentsTask2(MomentContext momentContext, String value, ResultCallback2<MomentSection> callback) {
        super(momentContext, FeedType.COMMENTS, callback);
        momentId = value;
        initRequest();
    }
    private final String momentId;

    protected SettableTask request;
    protected void initRequest(){
        request = getContext().getTaskFactory().createWorkerTask(MomentTarget.EQ);
    }

    @Override
    protected List<MomentSection> parseResponse(ActivityStats stats){
        final List<Moment> comments = parseJsonArray(stats.getItems(), createParser());
        final JSONObject json = stats.getWin();
        // The parent object is optional; when the response has none, the section's parent is null.
        final Moment parent = json != null ? new Moment(json) : null;

        // Comments are sorted with the true flag, while the page and by-id tasks pass false.
        sortPosts(comments, true);
        // The response's hot-items flag is recorded through setDescending.
        setDescending(stats.hasHotItems());
        // Passing comments.size() as the count merges the whole parsed list into the cache.
        getCache().getMomentCache().mergeMoments(getKind(), comments, comments.size());
        dispatchPosts(comments, false);
        return CollectionUtils.singletonList(new MomentSection(parent, comments));
    }

    @Override
    public PagedTask setSearchText(String value) {
        // Search text on this task is treated as the sort label, so setSearchText(x) has the same
        // effect as withSort(x).
        return withSort(value);
    }

    @Override
    protected MomentRequest buildRequest() {
        // These three values are overwritten on every build, so nothing set earlier on the request
        // for target, filter or position survives.
        request.setCommentTarget(momentId);
        request.setFilter("");
        request.setPosition(1);
        return request;
    }

    public CommentsTask2 withLimit(int value){
        request.setLimit(value);
        return this;
    }

    public CommentsTask2 withOffset(int value){
        request.setOffset(value);
        return this;
    }

    public CommentsTask2 withCursor(String value){
        request.setTargetId(value);
        return this;
    }

    public CommentsTask2 withSort(String value){
        request.setLabel(value);
        return this;
    }
}
