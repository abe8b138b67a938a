/*
 * Loads a feed of one kind through a single post request. applyFilter turns a MomentFilter into
 * the request's params and filter, and buildRequest sets page, retries, limit and label before
 * each send.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentMeta;

public class FeedTask extends MomentPageTask {
    MomentRequest request;

    public FeedTask(MomentContext momentContext, FeedType feedType, ResultCallback2<Moment> listener) {
        super(momentContext, feedType, listener);
        // The request is built once from the feed kind and reused on every build. Its params are
        // cleared and its filter set to all here, so applyFilter's choice reaches the request.
        request = getContext().getTaskFactory().createPostTask(getKind());
        request.clearParams();
        request.setFilter("all");
    }

    /**
     * A null filter counts as an empty MomentMeta. The checks are not exclusive, so a filter that
     * matches both All and Popular first clears popular and then sets it again, leaving it set. A
     * match on Followed additionally narrows the request filter to the user id.
     */
    public FeedTask applyFilter(MomentFilter meta) {
        if(meta == null)
            meta = new MomentMeta();
        // The settings are rebuilt from the filter's JSON, so the changes below are made on a new
        // MomentMeta.
        final MomentMeta settings = new MomentMeta(meta.getFilterSettings().toJObject());
        if(meta.matches(FeedFilter.All)) {
            settings.setLocationFilter((FeedFilter) null);
            applyAllFilter(settings);
        }
        if(meta.matches(FeedFilter.Popular)) {
            settings.setPopular();
        }
        if(meta.matches(FeedFilter.Followed)) {
            request.setFilter(getUserId());
        }
        request.setParams(settings.toJObject());
        return this;
    }

    private void applyAllFilter(MomentMeta settings) {
        settings.clearPopular();
    }

    @Override
    protected MomentRequest buildRequest() {
        if(getContext().isLoggedIn())
            request.setPage(1);
        // Retries take the task's default page value.
        request.setRetries(getDefaultPage());
        request.setLimit(getPageSize());
        // Label and limit are read at build time, so setters called after applyFilter still take
        // effect.
        request.setLabel(getSearchText());
        return request;
    }
}
