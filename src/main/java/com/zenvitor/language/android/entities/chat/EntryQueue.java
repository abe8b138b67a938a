/*
 * Sorts loaded entries into buckets by type and flags and keeps one count that sums the counts of
 * the entries it holds. Removal entries keep the latest per subtype, keyed entries the latest per
 * sender, and decorated entries with the group flag the latest per group key; decorated entries
 * with the priority flag go to the queued list and the rest to the regular list. When a map entry
 * is replaced, its count is subtracted, and each take, drain or remove method hands entries out
 * and lowers the count.
 */
package com.zenvitor.language.android.entities.chat;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class EntryQueue {

    private List<ChatEntryImpl> entries = new ArrayList<>();
    private Map<String, ChatEntryImpl> chatEntries = new HashMap<>();
    private List<ChatEntryImpl> queuedEntries = new LinkedList<>();
    private Map<Integer, ChatEntryImpl> subtypeEntries = new HashMap<>();
    private Map<String, ChatEntryImpl> keyedEntries = new HashMap<>();
    private AtomicInteger counter = new AtomicInteger(0);

    /**
     * Removal (8) and keyed (9) types are checked first; a decorated entry whose subtype is
     * exactly 2048 goes to the regular list. The priority flag is checked before the group flag,
     * so a first notification of type 0x81 goes to the queue and 0x21 goes to chatEntries.
     */
    private void classify(ChatEntryImpl value) {
        if (value.isRemoval())
            dropReplaced(subtypeEntries.put(value.getSubType(), value));
        else if (value.isKeyed())
            dropReplaced(keyedEntries.put(value.getSender(), value));
        else if (value.isDecorated() && value.getSubType() != 2048) {
            if (value.hasPriorityFlag())
                queuedEntries.add(value);
            else if (value.hasGroupFlag())
                dropReplaced(chatEntries.put(value.getGroupKey(), value));
            else
                entries.add(value);
        } else
            entries.add(value);
    }

    private void addToCount(int cnt) {
        counter.addAndGet(cnt);
    }

    private void dropReplaced(ChatEntryImpl replaced) {
        if (replaced != null)
            subtractCount(replaced.getCount());
    }

    private void subtractCount(int cnt) {
        // Clamps at zero by replacing the counter object; example: count 4 minus 6 gives 0.
        if (cnt >= counter.get())
            counter = new AtomicInteger(0);
        else
            addToCount(-cnt);
    }

    public void load(Collection<ChatEntryImpl> values) {
        reset();
        for(ChatEntryImpl value : values) {
            // Classifying before adding means a replaced entry's count is subtracted before the
            // new one's is added, keeping the total matched to held entries.
            classify(value);
            addToCount(value.getCount());
        }
    }

    private void reset() {
        counter = new AtomicInteger();
        entries.clear();
        queuedEntries.clear();
        chatEntries.clear();
        subtypeEntries.clear();
        keyedEntries.clear();
    }

    public int getCount() {
        return counter.get();
    }


    public ChatEntryImpl removeByChatId(String chatId) {
        // The key is the group key used in classify, such as "chat:s1" or "decorator:s1_42".
        ChatEntryImpl entry = chatEntries.remove(chatId);
        if (entry != null)
            subtractCount(entry.getCount());
        return entry;
    }

    public List<ChatEntryImpl> drainChatEntries() {
        if (chatEntries.isEmpty())
            return null;
        List<ChatEntryImpl> targetList = new ArrayList<>();
        // Each count is subtracted as the entry is copied out, then the map is cleared in one
        // step.
        for (ChatEntryImpl entry : chatEntries.values()) {
            targetList.add(entry);
            subtractCount(entry.getCount());
        }
        chatEntries.clear();
        return targetList;
    }

    public List<ChatEntryImpl> takeKeyedEntry(String key, String currentOfflineDate) {
        if (!keyedEntries.isEmpty()) {
            ChatEntryImpl entry = keyedEntries.get(key);
            if (entry != null) {
                if (isExpired(entry.getMeta().getMaxDate(), currentOfflineDate)) {
                    ChatEntryImpl e = keyedEntries.remove(key);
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
     * Same rule as in EntryCache: expired only when the stored maxDate is strictly earlier than
     * the given date, or missing while a date is given; parse errors count as expired.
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

    public List<ChatEntryImpl> takeRegular() {
        return drainList(entries);
    }

    public List<ChatEntryImpl> takeQueued() {
        return drainList(queuedEntries);
    }

    private List<ChatEntryImpl> drainList(List<ChatEntryImpl> list) {
        if (list.isEmpty())
            return null;
        for(ChatEntryImpl e : list)
            subtractCount(e.getCount());
        // Copies before clearing so the caller's list is not emptied by the clear.
        ArrayList<ChatEntryImpl> targetList = new ArrayList<>(list);
        list.clear();
        return targetList;
    }

    public boolean isEmpty() {
        // Keyed entries are not checked, so a queue holding only keyed entries reports empty.
        return entries.isEmpty() && chatEntries.isEmpty() && queuedEntries.isEmpty() && subtypeEntries.isEmpty();
    }

    public SortedSet<ChatEntryImpl> selectSorted(Predicate<String> keyFilter) {
        // A TreeSet treats entries with equal parent message numbers as the same, so only the
        // first added of them is kept; an entry without notifications throws when compared.
        SortedSet<ChatEntryImpl> selectedEntries = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByMessageNumber((ChatEntryImpl) o1, (ChatEntryImpl) o2);
            }

            public int compareByMessageNumber(ChatEntryImpl o1, ChatEntryImpl o2) {
                return o1.getParentMessageNumber() - o2.getParentMessageNumber();
            }
        });
        for(Map.Entry<String, ChatEntryImpl> e : chatEntries.entrySet()) {
            // The filter sees the group key, not the sender.
            if (keyFilter.apply(e.getKey()))
                selectedEntries.add(e.getValue());
        }
        return selectedEntries;
    }
}
