/*
 * Loads pages of moments of one feed kind and uses the moment cache twice: to answer before a
 * request is sent, and to anchor the next request. buildRequest takes the base request and, when
 * the cache holds any moment of this kind, sets the target id to the key of the first one.
 * parseResponse sorts the parsed moments and records the hot-items flag through setDescending. For
 * a non-empty page it also merges the moments into the cache and dispatches them.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;

import java.util.List;

public class MomentPageTask extends PagedTask<Moment>{
    public MomentPageTask(MomentContext momentContext, FeedType kind, ResultCallback2<Moment> callback) {
        super(momentContext, kind, callback);
    }

    @Override
    protected List<Moment> loadCached(){
        List<Moment> list = null;
        try {
            final List<Moment> cached = getCache().getMomentCache().getAll(getKind());
            if(cached != null && !cached.isEmpty()){
                // The search text acts as an upper bound that is compared with the last cached
                // moment's key in plain string order. Example: last key "k5" with text "k7" gives
                // a negative compareTo, so the cache is returned; text "k3" returns null.
                final String value = getSearchText();
                final boolean isEmptyText = StringUtils.isEmpty(value);
                final Moment latest = cached.get(cached.size()-1);
                // the cache is used only when no text is set or its last item sorts before it
                if(isEmptyText || latest.getKey().compareTo(value) < 0){
                    list = cached;
                }
                // Runs only for a non-empty cache, setting true when the cache is used and false
                // when the search text rules it out.
                setDescending(list != null);
            }
        } catch (Exception e) {
            // Any exception is logged and not rethrown, so the method returns whatever list held
            // when the exception occurred.
            AppLog.logError(e);
        }
        return list;
    }

    @Override
    protected List<Moment> parseResponse(ActivityStats stats){
        final List<Moment> list = parseJsonArray(stats.getItems(), createParser());
        sortPosts(list, false);
        setDescending(stats.hasHotItems());
        // An empty response leaves the cache unchanged and dispatches nothing.
        if(!list.isEmpty()){
            getCache().getMomentCache().mergeMoments(getKind(), list, list.size());
            dispatchPosts(list, false);
        }
        return list;
    }

    @Override
    protected MomentRequest buildRequest() {
        final MomentRequest request = super.buildRequest();
        // The key of the first cached moment of this kind becomes the request's target id. With an
        // empty cache, the base request is returned unchanged.
        final Moment latest = getCache().getMomentCache().getFirst(getKind());
        if(latest != null)
            request.setTargetId(latest.getKey());
        return request;
    }
}
