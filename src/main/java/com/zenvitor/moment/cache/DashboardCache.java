/*
 * Keeps the dashboard lists for the student and teacher roles in memory and mirrors them to a
 * key-value store under the name dashboardCache, as one JSON object with one array per role. load
 * must run before any persist, because persist writes into the JSON object that load creates;
 * MomentCaches calls load right after construction. mergeDashboard puts new dashboards in front of
 * the cached ones, makes the result the role's list and queues a background save.
 */
package com.zenvitor.moment.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.info.DashboardData;

public class DashboardCache extends KeyedCache<UserRole, DashboardData> {
    /**
     * The whole stored JSON object. Each persist updates one role's array and saves the entire
     * object, guarded by m_lock.
     */
    private JSONObject m_jData;
    private final Object m_lock = new Object();
    private final Storage m_storage;

    DashboardCache(MomentContext context) {
        super(context);
        // The context is passed as the KeyValueStore, so the saved text lives in it.
        m_storage = new KeyedStore<>(context);
        m_storage.setKey("dashboardCache");
        // Both roles must be registered here, because loadFrom only restores keys that already
        // have a list.
        setItems(UserRole.STUDENT, new ArrayList<DashboardData>());
        setItems(UserRole.TEACHER, new ArrayList<DashboardData>());
    }

    public List<DashboardData> mergeDashboard(final UserRole role, List<DashboardData> dashboards, int maxLength) {
        List<DashboardData> moments = getItems(role);
        if (moments != null) {
            // This changes the caller's list: cached items go after the new ones, so new [c] with
            // cached [a, b] gives [c, a, b], and that same list object becomes the cache.
            dashboards.addAll(moments);
            setItems(role, dashboards);
            persist(role, dashboards);
        }
        return dashboards;
    }

    private void persist(final UserRole role, final List<DashboardData> data) {
        getContext().getExecutor().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Background saves may overlap, so the lock keeps one role's put and save from
                // interleaving with another's.
                synchronized (m_lock) {
                    try {
                        m_jData.put(role.toString(), JsonUtils.toJsonArray(data));
                        m_storage.save(m_jData);
                    } catch (Exception ex) {
                        AppLog.logError(ex);
                    }
                }
            }
        });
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
                            // Empty or malformed stored text yields an empty object instead of
                            // failing the load.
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
        if (m_jData == null)
            m_jData = new JSONObject();
    }


    @Override
    protected JsonWrapper.ListFactory<DashboardData> createReader() {
        return new JsonWrapper.ListFactory<DashboardData>() {
            @Override
            public DashboardData build(String key, JSONObject entry) {
                return createEntry(key, entry);
            }

            @Override
            public List<DashboardData> create() {
                return new ArrayList<>();
            }

            public DashboardData createEntry(String key, JSONObject data) {
                return new DashboardData(data);
            }
        };
    }
}
