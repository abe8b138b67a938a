/*
 * Keeps keyed entries (type 9) by sender, alongside a running total of the counts of every loaded
 * entry, keyed or not. load rebuilds both, takeFirstMatching and takeKeyed hand out one stored
 * entry only when its meta maxDate is earlier than the given date, removing it and lowering the
 * total, and mergeEntry folds a stored entry's count into a new one. Subtractions clamp the total
 * at zero.
 */
package com.zenvitor.language.android.entities.chat;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryCache {

    private int subType;
    private Map<String, ChatEntryImpl> entriesByKey = new HashMap<>();
    /**
     * Unlike totalSize, which sums only stored keyed entries, this total also includes counts of
     * non-keyed entries passed to load.
     */
    private int count = 0;

    private void storeKeyed(ChatEntryImpl value) {
        if (value.isKeyed()) {
            subType = value.getSubType();
            // A later entry from the same sender replaces the earlier one in the map, though load
            // still adds both counts to the total.
            entriesByKey.put(value.getSender(), value);
        }
    }

    private void addCount(int cnt) {
        count += cnt;
    }

    private void subtractCount(int cnt) {
        // Clamps instead of going negative; example: count 5 minus 7 gives 0, not -2.
        if (cnt >= count)
            count = 0;
        else
            addCount(-cnt);
    }

    public void load(Collection<ChatEntryImpl> values) {
        reset();
        for(ChatEntryImpl value : values) {
            storeKeyed(value);
            addCount(value.getCount());
        }
    }

    private void reset() {
        count = 0;
        entriesByKey.clear();
    }

    public int totalSize() {
        int cnt = 0;
        for(Map.Entry<String, ChatEntryImpl> e : entriesByKey.entrySet())
            cnt += e.getValue().getCount();
        return cnt;
    }

    public int getSizeByKey(String keyedEntryKey) {
        ChatEntryImpl entry = entriesByKey.get(keyedEntryKey);
        return (entry == null) ? 0 : entry.getCount();
    }

    public List<ChatEntryImpl> takeFirstMatching(String callDate) {
        if (entriesByKey.isEmpty())
            return null;
        // HashMap order is not defined, so "first" means the first matching entry the map happens
        // to yield; the method returns right after removing, so iteration does not continue over
        // the changed map.
        for(Map.Entry<String, ChatEntryImpl> e : entriesByKey.entrySet()) {
            if (isExpired(e.getValue().getMeta().getMaxDate(), callDate)) {
                ChatEntryImpl entry = entriesByKey.remove(e.getKey());
                List<ChatEntryImpl> targetList = new ArrayList<ChatEntryImpl>();
                targetList.add(entry);
                subtractCount(entry.getCount());
                return targetList;
            }
        }
        return null;
    }

    public List<ChatEntryImpl> takeKeyed(String key, String callDate) {
        if (!entriesByKey.isEmpty()) {
            ChatEntryImpl entry = entriesByKey.get(key);
            if (entry != null) {
                if (isExpired(entry.getMeta().getMaxDate(), callDate)) {
                    ChatEntryImpl e = entriesByKey.remove(key);
                    List<ChatEntryImpl> targetList = new ArrayList<>();
                    targetList.add(e);
                    subtractCount(e.getCount());
                    return targetList;
                } else
                    return null;
            }
        }
        return null;
    }

    /**
     * No given date means not expired; a given date with no stored date means expired; otherwise
     * expired only when the stored date is strictly earlier. Example: stored 10:00, given 10:05 is
     * expired, equal times are not. A parse failure is logged and counts as expired.
     */
    private static boolean isExpired(String keyedEntryMaxDate, String maxDate) {
        if (StringUtils.isEmpty(maxDate))
            return false;
        if (StringUtils.isEmpty(keyedEntryMaxDate))
            return true;
        try {
            Date offlineAssetDate = DateUtils2.parseStamp(maxDate);
            Date messageListDate = DateUtils2.parseStamp(keyedEntryMaxDate);
            return (messageListDate.getTime() >= offlineAssetDate.getTime()) ? false : true;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return true;
        }
    }

    public boolean isEmpty() {
        return entriesByKey.isEmpty();
    }

    // adds the stored entry's count to the new entry and returns the stored entry
    public ChatEntryImpl mergeEntry(ChatEntryImpl newEntry) {
        // Example: stored count 3, new count 2, total 10: the total drops to 7, the new entry
        // becomes 5, the total rises to 12. The stored entry stays in the map and the new one is
        // not added; with no stored entry for the sender, null is returned and nothing changes.
        ChatEntryImpl oldEntry = entriesByKey.get(newEntry.getSender());
        if (oldEntry != null) {
            subtractCount(oldEntry.getCount());
            newEntry.setCount(newEntry.getCount() + oldEntry.getCount());
            addCount(newEntry.getCount());
        }
        return oldEntry;
    }
}
