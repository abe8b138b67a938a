/*
 * Loads the newest moments of a feed kind using the request that PagedTask builds once in the
 * constructor. Each later build adds retries and the cached moments' JSON as tag items. Responses
 * are sorted newest first, merged into the moment cache, dispatched as appended selections and
 * returned. Nothing is served from cache before the request.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentMeta;

import java.util.ArrayList;
import java.util.List;

public class LatestTask extends PagedTask<Moment> {
    private MomentRequest request;

    public LatestTask(MomentContext momentContext, FeedType feedType, ResultCallback2<Moment> listener) {
        super(momentContext, feedType, listener);
        // The parent's build runs only here, so page, filter, label and limit are the values at
        // construction; this class's buildRequest never calls it again.
        request = super.buildRequest();
    }

    /**
     * A match on Followed narrows the filter to the user id; the params come from the filter's own
     * settings JSON.
     */
    public PagedTask applyFilter(MomentFilter meta) {
        if(meta == null)
            meta = new MomentMeta();
        final MomentMeta settings = new MomentMeta(meta.getFilterSettings().toJObject());
        applyAllFilter(settings);
        if(meta.matches(FeedFilter.Popular)) {
            settings.setPopular();
        }
        if(meta.matches(FeedFilter.Followed)) {
            request.setFilter(getUserId());
        }
        if(settings.getDifficultyLevel() == 0)
            settings.clearDifficultyLevel();
        request.setParams(meta.getFilterSettings().toJObject());
        return this;
    }

    private void applyAllFilter(MomentMeta settings) {
        settings.clearPopular();
    }

    @Override
    protected List<Moment> parseResponse(ActivityStats response) {
        final List<Moment> items = parseJsonArray(response.getItems(), createParser());
        // false sorts newest first, so dates 1, 3, 2 become 3, 2, 1.
        sortPosts(items, false);
        setDescending(response.hasHotItems());
        // Sized from the response count; when there are no items, this empty list is what gets
        // returned.
        List<Moment> posts = new ArrayList<>((int) response.getCount());
        if (!items.isEmpty()) {
            // The merged list, built with the page size, replaces posts and is dispatched as
            // appended.
            posts = getCache().getMomentCache().mergeMoments(getKind(), items, getPageSize());
            dispatchPosts(posts, true);
        } else {
            getCache().getMomentCache().getAll(getKind());
        }
        return posts;
    }

    @Override
    protected MomentRequest buildRequest() {
        request.setRetries(getDefaultPage());
        request.setTagItems(getCache().getMomentsJson(getKind(), getPageSize()));
        return request;
    }

    @Override
    List<Moment> loadCached() {
        // With null, prepareTarget delivers onResults(null, flag) before the request runs.
        return null;
    }
}
