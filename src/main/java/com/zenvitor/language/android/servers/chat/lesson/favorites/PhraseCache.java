/*
 * Keeps the favorite phrases of each book in memory, keyed by the phrase's book id, and mirrors
 * each change to FavoriteDao. A book's list is read from the database the first time any method
 * needs it and is reused after that, so add and remove change the memory list first and then the
 * database. Any exception in add or remove is logged and swallowed.
 */
package com.zenvitor.language.android.servers.chat.lesson.favorites;

import android.annotation.SuppressLint;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.data_access_layer.tables.FavoriteDao;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseCache extends ServiceBase {

    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<PhraseBookItem>> phrasesByLesson = new HashMap<Integer, List<PhraseBookItem>>();

    public PhraseCache(ProfileSession profile) {
        super(profile);
    }

    private FavoriteDao database() {
        return getOwnerProfile().getDataAccess().getFavoriteDao();
    }

    /**
     * The entry joins the memory list before it is saved, so if save throws, memory holds the
     * phrase while the database does not.
     */
    public void add(PhraseItem item) {
        try {
            PhraseBookItem phraseBookItem = new PhraseBookItem(item);
            getPhrases(item.getBookId()).add(phraseBookItem);
            database().save(phraseBookItem);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private List<PhraseBookItem> getPhrases(int lessonID) {
        List<PhraseBookItem> favoritePhrases = phrasesByLesson.get(lessonID);
        if (favoritePhrases == null) {
            // A null result is stored as an empty list, so the database is not asked again for
            // that book.
            favoritePhrases = database().findByPhrasebookId(lessonID);
            if (favoritePhrases == null)
                favoritePhrases = new ArrayList<PhraseBookItem>();
            phrasesByLesson.put(lessonID, favoritePhrases);
        }
        return favoritePhrases;
    }

    private void removePhrase(int lessonID, int phraseId) {
        List<PhraseBookItem> favoritePhrases = getPhrases(lessonID);
        // Scans from the end and removes only the last entry with that phrase id; earlier
        // duplicates stay.
        for (int i = favoritePhrases.size() - 1; i >= 0; i--) {
            if (favoritePhrases.get(i).getPhraseId() == phraseId) {
                favoritePhrases.remove(i);
                break;
            }
        }
    }

    public boolean contains(final PhraseItem item) {
        return containsPhrase(item.getBookId(), item.getId());
    }

    private boolean containsPhrase(int lessonID, int phraseId) {
        List<PhraseBookItem> favoritePhrases = getPhrases(lessonID);
        for (PhraseBookItem phrase : favoritePhrases) {
            if (phrase.getPhraseId() == phraseId)
                return true;
        }
        return false;
    }

    public void remove(PhraseItem item) {
        try {
            int phraseId = item.getId();
            removePhrase(item.getBookId(), phraseId);
            // The database delete is given only the phrase id, not the book id.
            database().removeByPhraseIds(CollectionUtils.<Integer>singletonList(phraseId));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }
}
