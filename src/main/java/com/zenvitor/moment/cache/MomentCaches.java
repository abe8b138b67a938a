/*
 * Owns the three caches for one context. The feed cache and the dashboard cache are created and
 * loaded from storage on first access, while the moment type cache is created up front without
 * loading. getMomentsJson turns the head of one feed into a JSON array of id-update objects.
 */
package com.zenvitor.moment.cache;

import java.util.List;

import org.json.JSONArray;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.data.TaskBase;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;

public class MomentCaches extends TaskBase {

    public MomentCaches(MomentContext context)
    {
        super(context);
        m_typeCache = new MomentTypeCache(context);
    }

    private MomentListCache m_momentCache;
    private final MomentTypeCache m_typeCache;
    private DashboardCache m_dashboardCache;

    /**
     * Synchronized so that two threads cannot create and load separate instances.
     */
    public synchronized MomentListCache getMomentCache() {
        if (m_momentCache == null) {
            m_momentCache = new MomentListCache(getContext());
            m_momentCache.load();
        }
        return m_momentCache;
    }

    public synchronized DashboardCache getDashboardCache() {
        if (m_dashboardCache == null) {
            m_dashboardCache = new DashboardCache(getContext());
            m_dashboardCache.load();
        }
        return m_dashboardCache;
    }

    public MomentTypeCache getTypeCache() {
        return m_typeCache;
    }

    /**
     * What tells a feed screen to drop its list and load the latest posts: the feeds' one-shot
     * flags (see MomentListCache.isFeedDisabled).
     */
    public MomentListCache getPolicy() {
        return getMomentCache();
    }

    public JSONArray getMomentsJson(FeedType feedType, int maxLength) {
        MomentListCache cache = getMomentCache();
        // getFirstN returns a copy, so conversion is not affected by concurrent merges.
        List<Moment> items = cache.getFirstN(feedType, maxLength);
        JSONArray arr = new JSONArray();
        // A moment that fails to convert is logged and left out, so the array can be shorter than
        // the list.
        for (Moment item : items)
            try {
                arr.put(item.toIdUpdateJson());
            } catch (Exception ex) {
                AppLog.logError(ex);
            }
        return arr;
    }
}
