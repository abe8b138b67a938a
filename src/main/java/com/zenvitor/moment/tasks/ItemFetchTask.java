/*
 * Fetches one dashboard for a user role. Unless told otherwise, it serves the cached dashboard
 * first, then requests a fresh one with the role value, offset, tags, image ids and an optional
 * limit. The response becomes a DashboardData that replaces the role's cache entry and is returned
 * as a one-item list. deliverResults gives the listener only the first item, or null. PostTask
 * sets the role's cache flag, so the loadCached call after a post consumes it and skips the cache.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.cache.DashboardCache;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.d.a.callback.MomentRequestCallback;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.PostDetails;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.info.DashboardData;

import java.util.ArrayList;
import java.util.List;

public class ItemFetchTask extends ListenerTask<MomentCollection> {
    /**
     * Holds the constructor's momentID value, which is sent as the request flags.
     */
    private final int offset;
    private final UserRole itemType;
    private final int limit;
    private final boolean cacheOnly;

    public ItemFetchTask(MomentContext context, int momentID, UserRole role, int limit, ResultCallback2<MomentCollection> listener, boolean cacheOnly) {
        super(context, listener);
        offset = momentID;
        itemType = role;
        this.limit = limit;
        this.cacheOnly = cacheOnly;
    }

    @Override
    List<MomentCollection> loadCached() {
        // When cacheOnly is true, no cached dashboards are delivered first; nor when a new post
        // flagged the role's dashboard (PostTask), so the server's one replaces it.
        if(cacheOnly)
            return null;
        try {
            DashboardCache cache = getCache().getDashboardCache();
            if (cache.consumeFlag(itemType))
                return null;
            // The raw cached list is copied into a new ArrayList typed as MomentCollection.
            final List items = cache.getAll(itemType);
            if (items != null && !items.isEmpty()) {
                return new ArrayList<MomentCollection>(items);
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
        return null;
    }

    @Override
    void deliverResults(ResultCallback2<MomentCollection> listener, List<MomentCollection> items) {
        // Null or empty gives null; otherwise only the first element is delivered and any others
        // are dropped.
        listener.onResult(items == null || items.isEmpty() ? null : items.get(0));
    }

    @Override
    protected MomentRequest buildRequest() {
        final MomentRequestCallback editor = getContext().getTaskFactory().getCache();
        editor.clearParams();
        // The count field carries the role's value.
        editor.setCount(itemType.getValue());
        editor.setFlags(offset);
        final PostDetails draft = getContext().getDetails();
        List<String> items = draft.getTagList();
        // An empty tag list gets the package name as its single entry; the image list below
        // follows the same rule.
        if (items.size() == 0)
            items.add(getContext().getPackageName());
        editor.setTags(items);
        items =  draft.getImageList();
        if (items.size() == 0)
            items.add(getContext().getPackageName());
        editor.setIds(items);
        // A limit of 0 leaves the request's limit untouched.
        if (limit != 0)
            editor.setLimit(limit);
        return editor;
    }

    @Override
    protected List<MomentCollection> parseResponse(ActivityStats response) throws TaskMomentException {
        final List<MomentCollection> items = new ArrayList<>();
        try {
            final DashboardData dashboard = new DashboardData(response.toJObject());
            items.add(dashboard);
            DashboardCache cache = getCache().getDashboardCache();
            // The reset before the merge leaves the role with only the new dashboard, which is
            // merged with a count of 1.
            cache.reset(itemType);
            List<DashboardData> list = CollectionUtils.singletonList(dashboard);
            cache.mergeDashboard(itemType, list, list.size());
        } catch (Exception e) {
            // If DashboardData fails to build, the list stays empty and the listener gets null; a
            // failure in the cache steps still returns the dashboard.
            AppLog.logError(e);
        }

        return items;
    }
}
