/*
 * Loads the comments of one target through a worker request created once in the constructor and
 * reconfigured on each build. Response items are parsed into Moments, sorted oldest first by date,
 * appended to the COMMENTS cache and passed to settings as selected ids. They are then wrapped,
 * together with the response's win entry, into one MomentSection. The listener receives that list
 * with the filtering flag, which parseResponse sets from whether the response has hot items.
 * setTimestamp writes straight onto the shared request, while search text and page size are read
 * only when buildRequest runs.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CommentsTask extends ListenerTask<MomentSection> {
    private String searchText;
    private int pageSize = 10;
    /**
     * One request object serves every build of this task; buildRequest sets its fields again each
     * time instead of creating a new one.
     */
    private final SettableTask api;
    private boolean fetchDone = false;
    private String commentTarget;
    /**
     * Passed as the second argument of onResults; parseResponse sets it from hot items and
     * loadCached sets it from the cache check.
     */
    private boolean filtering;

    public CommentsTask(MomentContext momentContext, String commentTarget, ResultCallback2<MomentSection> listener) {
        super(momentContext, listener);
        this.commentTarget = commentTarget;
        api = getContext().getTaskFactory().createWorkerTask(MomentTarget.EQ);
    }

    protected FeedType getKind() {
        return FeedType.COMMENTS;
    }

    @Override
    void deliverResults(ResultCallback2<MomentSection> listener, List<MomentSection> items) {
        listener.onResults(items, isFiltering());
    }

    protected boolean isFiltering() {
        return filtering;
    }

    protected void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    @Override
    protected MomentRequest buildRequest() {
        // Page is set to 1 only for a logged-in context; otherwise the request keeps whatever page
        // it already held.
        if (getContext().isLoggedIn())
            api.setPage(1);
        api.clearParams();
        api.setFlags(0);
        api.setLabel(searchText);
        api.setLimit(getPageSize());
        api.setCommentTarget(commentTarget);
        // An empty filter and position 1 are fixed on every build, whatever values an earlier
        // caller set.
        api.setFilter("");
        api.setPosition(1);
        return api;
    }

    public int getPageSize() {
        return pageSize;
    }

    public CommentsTask setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public CommentsTask setSearchText(String text) {
        this.searchText = text;
        return this;
    }

    private String getSearchText() {
        return searchText;
    }

    public CommentsTask setTimestamp(long timestamp) {
        api.setTimestamp(timestamp);
        return this;
    }

    @Override
    protected List<MomentSection> parseResponse(ActivityStats response) throws TaskMomentException {
        // Each JSON object becomes a Moment through the parser below; the key passed alongside it
        // is ignored.
        List<Moment> items = parseJsonArray(response.getItems(), createParser());
        Moment win = new Moment(response.getWin());
        // Ascending by date, so items dated 3, 1, 2 come out in the order 1, 2, 3.
        sortComments(items, true);
        setFiltering(response.hasHotItems());

        // getKind returns COMMENTS here, so the items go to the same cache bucket that loadCached
        // reads.
        getCache().getMomentCache().append(getKind(), items);
        // appending is false for comments, whereas PagedTask subclasses dispatch with true.
        dispatchComments(items, false);

        return CollectionUtils.singletonList(new MomentSection(win, items));
    }

    @Override
    protected List<MomentSection> loadCached() {
        try {
            List<Moment> items = getCache().getMomentCache().getAll(FeedType.COMMENTS);
            if (items != null && !items.isEmpty()) {
                String searchText = getSearchText();
                // The flag ends up false only when the search text is non-empty and the last
                // cached key compares greater than or equal to it. With search "b" and last key
                // "c", the inner value is null and the flag is false; with no search text, it is
                // true.
                setFiltering((!StringUtils.isEmpty(searchText) && items.get(items.size() - 1).getKey().compareTo(searchText) >= 0 ? null : items) != null);
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
        // prepareTarget passes this null to deliverResults, so the listener gets onResults(null,
        // flag) with the flag just computed.
        return null;
    }


    /**
     * Collections.sort is stable, so moments with equal dates keep their order; ascending false
     * would put the newest first.
     */
    private void sortComments(List<Moment> posts, final boolean ascending) {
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


    /**
     * create supplies a fresh ArrayList for each parse, so parsed lists are not shared between
     * responses.
     */
    private JsonWrapper.ListFactory<Moment> createParser() {
        return new JsonWrapper.ListFactory<Moment>() {
            @Override
            public Moment build(String key, JSONObject value) {
                return parseItem(key, value);
            }

            @Override
            public List<Moment> create() {
                return new ArrayList<>();
            }

            public Moment parseItem(String key, JSONObject value) {
                return new Moment(value);
            }
        };
    }



    /**
     * Settings are touched only when there are posts and collectIds returns at least one id.
     */
    private void dispatchComments(Collection<Moment> posts, boolean appending) {
        if (!posts.isEmpty()) {
            final Collection<String> ids = collectIds(posts);
            if (ids.size() > 0) {
                getSettings().setSelectedAnimated(ids, appending);
            }
        }
    }

}
