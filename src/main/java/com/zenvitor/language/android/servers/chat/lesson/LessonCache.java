/*
 * Caches lesson state for one owner: a ChatRecord header, lesson entries indexed both by id and by
 * a course:chapter key, and a phrase map used to filter each LessonProgress. putEntry stores
 * entries only once setLessonInfo has supplied a record. setLessonMap refilters every stored
 * progress, and getSortedEntries refilters again on each read. The current entry is whichever id
 * putEntry saw last.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.annotation.SuppressLint;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.entities.phrase.PhraseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LessonCache {
    /**
     * Set by every putEntry, even when the entry is not stored because lessonInfo is null.
     */
    private int currentId;
    private ChatRecord lessonInfo;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, LessonEntry> entriesById = new HashMap<>();
    /**
     * A second entry with the same course and chapter replaces the earlier progress here, while
     * entriesById keeps both ids.
     */
    private Map<String, LessonProgress> entriesByKey = new HashMap<>();
    private String ownerId;
    /**
     * Null until setLessonMap runs; hasLessons and isLoaded both report only whether it is set.
     */
    private Map<Integer, PhraseItem> lessonMap;

    LessonCache(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setLessonInfo(ChatRecord lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    synchronized void putEntry(LessonEntry le) {
        currentId = le.getId();
        if (this.lessonInfo != null) {
            LessonProgress lp = new LessonProgress(le, null, le.getIndex());
            // lessonMap may still be null at this point; setLessonMap refilters the progress
            // later.
            lp.filterPhrases(lessonMap);
            entriesByKey.put(makeKey(le.getCourseId(), le.getChapterId()), lp);
            entriesById.put(currentId, le);
        }
    }

    /**
     * The ids are joined with a separator, so lesson 12, chapter 3 gives "12:3".
     */
    private String makeKey(int lessonId, int chapterId) {
        return String.valueOf(lessonId) + ":" + String.valueOf(chapterId);
    }

    public ChatRecord getLessonInfo() {
        return lessonInfo;
    }

    List<LessonProgress> getSortedEntries() {
        List<LessonProgress> entries = new ArrayList<>(entriesByKey.values());
        sortEntries(entries);
        for (LessonProgress lp : entries)
            lp.filterPhrases(lessonMap);
        return entries;
    }

    synchronized LessonEntry getCurrentEntry() {
        LessonEntry empty = new LessonEntry(new JSONObject());
        // An empty map yields a placeholder built from an empty JSONObject. A non-empty map
        // lacking currentId yields null, for example after putEntry ran while lessonInfo was null.
        return entriesById != null && !entriesById.isEmpty() ? entriesById.get(currentId) : empty;
    }

    /**
     * ownerId, lessonMap and currentId survive clear.
     */
    public void clear() {
        this.lessonInfo = null;
        this.entriesById.clear();
        this.entriesByKey.clear();
    }

    private void sortEntries(List<LessonProgress> entries) {
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareProgress((LessonProgress) lhs, (LessonProgress) rhs);
            }

            // Orders by lessonId only; ties return 0, and because Collections.sort is stable they
            // keep the HashMap's iteration order.
            public int compareProgress(LessonProgress a, LessonProgress b) {
                if (a.getLessonId() == b.getLessonId())
                    return 0;
                else if (a.getLessonId() < b.getLessonId())
                    return -1;
                return 1;
            }
        });
    }

    private void sortByIndex(List<LessonEntry> entries) {
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIndex((LessonEntry) lhs, (LessonEntry) rhs);
            }

            public int compareIndex(LessonEntry a, LessonEntry b) {
                return a.getIndex() - b.getIndex();
            }
        });
    }

    /**
     * True when the record has no owner id or the same one as this cache; lessonInfo must be set
     * here, as it must for the getters below.
     */
    boolean isOwnedBy() {
        String ownerId = getLessonInfo().getOwnerId();
        return StringUtils.isEmpty((CharSequence) ownerId) || ownerId.equals(this.ownerId);
    }

    public boolean hasLessons() {
        return lessonMap != null;
    }

    public String getOwnerId() {
        return ownerId;
    }

    ChatMessage getProgress() {
        return getLessonInfo().getMessage();
    }

    public String getLessonName() {
        return getLessonInfo().getName();
    }

    int getLastIndex() {
        return getLessonInfo().getLastIndex();
    }

    public int getCount() {
        return getLessonInfo().getSchedule();
    }

    int getFirstIndex() {
        return getLessonInfo().getFirstIndex();
    }

    /**
     * Sorts stored entries by ascending index and returns the second-highest: indexes 1, 4, 7 give
     * the entry at 4. A single entry returns itself, and none returns null.
     */
    LessonEntry getPreviousEntry() {
        List<LessonEntry> entries = new ArrayList<LessonEntry>(this.entriesById.values());
        sortByIndex(entries);
        if (entries.size() > 1) return entries.get(entries.size() - 2);
        if (entries.size() > 0) return entries.get(entries.size() - 1);
        return null;
    }

    public LessonProgress findEntry(int lessonId, int chapterId) {
        return entriesByKey.get(makeKey(lessonId, chapterId));
    }

    LessonProgress findEntryFor(LessonEntry le) {
        return this.findEntry(le.getCourseId(), le.getChapterId());
    }

    LessonProgress findCurrent() {
        return this.findEntryFor(this.getCurrentEntry());
    }

    public boolean isLoaded() {
        return lessonMap != null;
    }

    public void setLessonMap(Map<Integer, PhraseItem> lessonMap) {
        this.lessonMap = lessonMap;
        if (entriesByKey.size() > 0) {
            // Keys are copied to a list before iterating, and each stored progress is refiltered
            // with the new map.
            List<String> keys = new ArrayList<>(entriesByKey.keySet());
            for (int i = 0; i < keys.size(); i++) {
                LessonProgress lp = entriesByKey.get(keys.get(i));
                if (lp != null)
                    lp.filterPhrases(lessonMap);
            }
        }
    }
}
