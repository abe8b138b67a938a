/*
 * Holds moment entries for three history types in memory only, with no storage of its own.
 * createReader still lets loadFrom rebuild entries from JSON.
 */
package com.zenvitor.moment.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.HistoryType;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.MomentEntry;

public class MomentTypeCache extends KeyedCache<HistoryType, MomentEntry> {
    MomentTypeCache(MomentContext context) {
        super(context);
        setItems(HistoryType.LEARN_EQ, new ArrayList<MomentEntry>());
        setItems(HistoryType.TEACH_EQ, new ArrayList<MomentEntry>());
        setItems(HistoryType.BOTH, new ArrayList<MomentEntry>());
    }

    public void removeByMomentId(String sMomentId) {
        for(HistoryType type : getKeys()) {
            List<MomentEntry> entries = getAll(type);
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked; with a match at indices 1 and 2 of 3, index 2 is removed first, then index
            // 1.
            for(int i = entries.size() -1; i >= 0; --i){
                MomentEntry entry = entries.get(i);
                // Edits the list in place, so callers already holding it see the removal. It
                // matches on getUid, not on getKey as removeById does.
                if (entry.getUid().equals(sMomentId))
                    entries.remove(entry);
            }
        }
    }

    @Override
    protected JsonWrapper.ListFactory<MomentEntry> createReader() {
        return new JsonWrapper.ListFactory<MomentEntry>() {
            @Override
            public MomentEntry build(String key, JSONObject entry) {
                return createEntry(key, entry);
            }

            @Override
            public List<MomentEntry> create() {
                return new ArrayList<>();
            }

            public MomentEntry createEntry(String key, JSONObject data) {
                return new MomentEntry(data);
            }
        };
    }
}
