/*
 * Base for paged tasks of one FeedType. It picks a post request at construction and fills its
 * page, filter, label and limit on each build. Results go to the listener with a descending flag.
 * Subclasses can use its JSON-to-Moment parser, its date sort and its dispatch of ids to settings.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.SettingsEntity;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public abstract class PagedTask<T> extends ListenerTask<T> {
    /**
     * Default of 10, sent as the request limit.
     */
    private int pageSize = 10;
    /**
     * Package-private and read at build time as the request label.
     */
    String searchText;
    private boolean descending;
    private boolean followedOnly = false;
    private final FeedType kind;
    private final SettingsEntity api;
    private int defaultPage;

    PagedTask(MomentContext momentContext, FeedType feedType, ResultCallback2<T> listener) {
        super(momentContext, listener);
        this.kind = feedType;
        // QUESTIONS gives 3 and EXERCISES gives 4; every other kind keeps 0.
        defaultPage = (feedType == FeedType.QUESTIONS) ? 3 : 0;
        defaultPage = (feedType == FeedType.EXERCISES) ? 4 : defaultPage;

        // Only a non-zero default page gets the kind-specific post request, so QUESTIONS and
        // EXERCISES use createPostTask(kind) and every other kind uses the plain one.
        api = defaultPage != 0 ? momentContext.getTaskFactory().createPostTask(getKind()) : momentContext.getTaskFactory().createPostTask();
    }
    protected JsonWrapper.ListFactory<Moment> createParser() {
        return new JsonWrapper.ListFactory<Moment>() {
            @Override
            public Moment build(String key, final JSONObject value) {
                return parseItem(key, value);
            }
            @Override
            public List<Moment> create() {
                return new ArrayList<>();
            }
            public Moment parseItem(String key, final JSONObject value) {
                return new Moment(value);
            }
        };
    }


    protected FeedType getKind() {
        return kind;
    }

    @Override
    protected MomentRequest buildRequest() {
        if(getContext().isLoggedIn())
            api.setPage(1);
        api.clearParams();
        api.setFlags(0);
        // The ME kind filters by the user id; every other kind asks for "all".
        api.setFilter(getKind() == FeedType.ME ? getUserId() : "all");
        api.setLabel(searchText);
        api.setLimit(getPageSize());
        return api;
    }

    public PagedTask setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public PagedTask setSearchText(String text) {
        this.searchText = text;
        return this;
    }

    String getSearchText() {
        return searchText;
    }


    @Override
    void deliverResults(ResultCallback2<T> listener, List<T> items) {
        // The descending flag set by the subclass's parse goes along as the second argument.
        listener.onResults(items, isDescending());
    }

    protected boolean isDescending() {
        return descending;
    }

    protected void setDescending(boolean descending) {
        this.descending = descending;
    }



    public int getPageSize() {
        return pageSize;
    }
    /**
     * true sorts oldest first and false newest first, so dates 2, 1, 3 become 1, 2, 3 or 3, 2, 1.
     */
    void sortPosts(List<Moment> posts, final boolean ascending) {
        Collections.sort(posts, new Comparator<Moment>() {
            @Override
            public int compare(Moment o1, Moment o2) {
                return compareMoments(o1, o2);
            }

            public int compareMoments(Moment o1, Moment o2) {
                    return ascending ? o1.getDate().compareTo(o2.getDate()) : o2.getDate().compareTo(o1.getDate());
            }
        });
    }

    int getDefaultPage() {
        return defaultPage;
    }

    public PagedTask setFollowedOnly(boolean followedOnly) {
        this.followedOnly = followedOnly;
        return this;
    }

    /**
     * Settings are touched only when there are posts and collectIds returns at least one id.
     */
    void dispatchPosts(Collection<Moment> posts, boolean appending) {
        if (!posts.isEmpty()) {
            final Collection<String> ids = collectIds(posts);
            if (ids.size() > 0) {
                getSettings().setSelectedAnimated(ids, appending);
            }
        }
    }

}
