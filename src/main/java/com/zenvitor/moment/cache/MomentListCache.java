/*
 * Caches the latest moments per feed type and mirrors them to the key-value store under
 * lastMoments, as one JSON object with one array per feed. mergeMoments replaces a feed's list
 * with an incoming page, reusing cached instances for moments it already holds, then saves in the
 * background; reset also saves its empty list. load must run before merge or reset, because
 * persist writes into the JSON object that load creates.
 */
package com.zenvitor.moment.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;

public class MomentListCache extends KeyedCache<FeedType, Moment> {

    private JSONObject m_jData;
    private final Object m_lock = new Object();
    private final Storage m_storage;

    MomentListCache(MomentContext context) {
        super(context);
        m_storage = new KeyedStore<>(context);
        m_storage.setKey("lastMoments");
        // All seven feeds are registered so that loadFrom restores them and mergeMoments never
        // returns null for them.
        setItems(FeedType.ALL, new ArrayList<Moment>());
        setItems(FeedType.POPULAR, new ArrayList<Moment>());
        setItems(FeedType.ME, new ArrayList<Moment>());
        setItems(FeedType.COMMENTS, new ArrayList<Moment>());
        setItems(FeedType.REPORTED, new ArrayList<Moment>());
        setItems(FeedType.QUESTIONS, new ArrayList<Moment>());
        setItems(FeedType.EXERCISES, new ArrayList<Moment>());
    }

    public List<Moment> mergeMoments(FeedType feedType, List<Moment> moments, int maxLength) {
        List<Moment> items = getItems(feedType);
        // For an unregistered feed, nothing is stored or saved.
        if (items == null)
            return null;
        List<Moment> merged = new ArrayList<>();
        if (items.isEmpty()) {
            for (Moment moment : moments) {
                if (hasContent(moment))
                    merged.add(moment);
            }
        } else {
            // Moments already among the first maxLength cached ones are merged into the cached instance
            Map<String, Moment> mapItems = new HashMap<>();
            // Only the first maxLength cached items are matched, keyed by creation date, which
            // serves as the moment's identity here. A later item with the same date overwrites an
            // earlier one in the map.
            int maxIndex = Math.min(maxLength, items.size());
            for(int i = 0; i < maxIndex; i++){
                Moment item = items.get(i);
                mapItems.put(item.getCreationDate(), item);
            }
            Moment merged_moment;
            Moment front_moment;
            // The result holds only incoming moments, so cached ones absent from this page are
            // dropped. With maxLength 2, cached [A d1, B d2, C d3] and incoming [X d2, Y d3 with
            // no display name] give [B.replaceWith(X)]. Y is not matched because C lies past index
            // 1, and it is then dropped for lacking content.
            for (Moment moment : moments) {
                front_moment = mapItems.get(moment.getCreationDate());
                if (front_moment != null) {
                    // A matched moment is kept even when it has no display name.
                    merged_moment = front_moment.replaceWith(moment);
                    merged.add(merged_moment);
                }
                else if (hasContent(moment))
                    merged.add(moment);
            }
        }
        setItems(feedType, merged);
        persist(feedType, merged);
        return merged;
    }

    public void reset(FeedType key) {
        super.reset(key);
        // Saving the empty list stops the stored copy from bringing the old items back on the next
        // load.
        persist(key, new ArrayList<Moment>());
    }

    /**
     * True when the feed was flagged with 1 (setFlag): its cached list is not to be used and the
     * latest posts are loaded again. The flag is consumed, so the next call gives false.
     */
    public boolean isFeedDisabled(FeedType feedType) {
        return consumeFlag(feedType);
    }

    private static boolean hasContent(Moment moment) {
        // A moment with no display name counts as empty and is not cached, unless it matches a
        // cached one.
        return !StringUtils.isEmpty(moment.getDisplayName());
    }

    public void load() {
        if (m_storage.isPersistent()) {
            try {
                m_jData = m_storage.read(new CollectionUtils.Mapper<JSONObject, String>() {
                    @Override
                    public JSONObject call(String json) {
                        return parse(json);
                    }

                    public JSONObject parse(String json) {
                        try {
                            // Empty or malformed stored text yields an empty object, so loadFrom
                            // keeps the registered empty lists.
                            return StringUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
                        } catch (Exception ex) {
                            return new JSONObject();
                        }
                    }
                });
                loadFrom(m_jData);
            } catch (Exception ex) {
                AppLog.logError(ex);
            }
        }
        // Makes sure persist has an object to write into even when reading failed.
        if (m_jData == null)
            m_jData = new JSONObject();
    }

    private void persist(final FeedType feedType, final List<Moment> moments) {
        getContext().getExecutor().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Saves may run concurrently on the executor, so the lock keeps each put and its
                // save together.
                synchronized (m_lock) {
                    try {
                        m_jData.put(feedType.toString(), JsonUtils.toJsonArray(moments));
                        m_storage.save(m_jData);
                    } catch (Exception ex) {
                        AppLog.logError(ex);
                    }
                }
            }
        });
    }

    @Override
    protected JsonWrapper.ListFactory<Moment> createReader() {
        return new JsonWrapper.ListFactory<Moment>() {
            @Override
            public Moment build(String key, JSONObject entry) {
                return createEntry(key, entry);
            }

            @Override
            public List<Moment> create() {
                return new ArrayList<>();
            }

            public Moment createEntry(String key, JSONObject data) {
                return new Moment(data);
            }
        };
    }
}
