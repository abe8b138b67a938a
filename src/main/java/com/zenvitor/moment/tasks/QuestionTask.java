package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentMeta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads questions or exercises for a feed kind, with retries of 4 for EXERCISES, 3 for QUESTIONS
 * and 0 otherwise. When the filter matches Me and the role fits the kind, params come from a copy
 * of the filter's settings. Otherwise the settings go in unchanged, the filter becomes momentId
 * and the parent's build runs. buildRequest reads owner directly, so setFilter must have been
 * given a non-null filter first.
 */
public class QuestionTask extends MomentByIdTask {
    private final UserRole role;
    private MomentFilter owner;

    public QuestionTask(MomentContext momentContext, UserRole type, FeedType feedType, String targetId, ResultCallback2<Moment> listener) {
        super(momentContext, feedType, targetId, listener);
        role = type;
    }

    @Override
    protected void initRequest() {
        FeedType feedType = getKind();
        request = getContext().getTaskFactory().createPostTask(feedType);
        int retries = feedType == FeedType.EXERCISES ? 4 : 0;
        retries = feedType == FeedType.QUESTIONS ? 3 : retries;
        request.setRetries(retries);
    }

    public PagedTask setFilter(MomentFilter filter) {
        // A null filter is ignored and the previous one is kept.
        if (filter != null)
            owner = filter;
        return this;
    }

    @Override
    protected MomentRequest buildRequest() {
        if (getContext().isLoggedIn())
            request.setPage(1);
        request.setLabel(searchText);

        FeedType feedType = getKind();
        // && binds tighter than ||, so this holds for a student viewing EXERCISES or a teacher
        // viewing QUESTIONS, in both cases with a Me filter.
        if (owner.matches(FeedFilter.Me) && role == UserRole.STUDENT && feedType == FeedType.EXERCISES
                || owner.matches(FeedFilter.Me) && role == UserRole.TEACHER && feedType == FeedType.QUESTIONS) {
            try {
                if (owner != null) {
                    // The round trip through a JSON string gives a separate object, so the changes
                    // below do not touch the owner's settings.
                    MomentMeta settings = new MomentMeta(new JSONObject(owner.getFilterSettings().toJObject().toString()));
                    // When popular is 1, my-community and the request filter are left as they
                    // were.
                    if (settings.getPopular() != 1) {
                        settings.setMyCommunity(1);
                        request.setFilter("all");
                    }
                    request.setParams(settings.toJObject());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            request.setParams(owner.getFilterSettings().toJObject());
            request.setFilter(momentId);
            // The parent's build runs after params and filter are set here.
            super.buildRequest();
        }
        return request;
    }

}
