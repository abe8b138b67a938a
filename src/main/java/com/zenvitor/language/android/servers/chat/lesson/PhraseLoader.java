/*
 * Loads a chat lesson's phrases in two searches through the profile's search service. The first
 * search asks for phrasebooks by the lesson text. onMessage picks the book whose id equals the
 * lesson type and, when one matches, sends the second search for that book's phrases at once.
 * onError builds the ordered phrase list from a SearchResult, stores it and gives the listener a
 * map by phrase id. load starts the first step while no book is known, and repeats the second only
 * after markReady and before any phrase list has been stored.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.PhraseBookState;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhraseLoader extends SearchListener {

    /**
     * Both callbacks are empty by default, so a listener overrides only the ones it needs;
     * onRoomFound also receives null when no book matched.
     */
    public static abstract class LessonListener {
        public void onRoomFound(Product product) {
        }

        public void onPhrasesLoaded(Map<Integer, PhraseItem> phrases) {
        }
    }

    private ProfileSession profile;
    private int lessonType;
    private int lessonId;
    private String lessonText;
    private List<PhraseItem> phrases;
    private boolean ready = false;
    private boolean cancelled = false;
    private LessonListener listener;
    private Product room;
    private String secondaryText;
    private String primaryText;
    private ChatTranslationSource translationSource;

    PhraseLoader(ProfileSession session, ChatRecord record, String fontSecond, String fontFirst, ChatTranslationSource translationSource, LessonListener listener) {
        this.profile = session;
        this.translationSource = translationSource;
        this.lessonType = record.getLessonType();
        this.lessonId = record.getLessonId();
        this.lessonText = record.getText();
        this.listener = listener;
        this.secondaryText = fontSecond;
        this.primaryText = fontFirst;
    }

    public void markReady() {
        ready = true;
    }

    public void markCancelled() {
        cancelled = true;
    }

    private ProfileSession getProfile() {
        return profile;
    }

    private void subscribe() {
        getProfile().getSearchService().loadPhrasebooks(lessonText, this);
    }

    /**
     * Does nothing when a book is known but markReady has not been called, or when phrases have
     * already been stored, even as an empty list.
     */
    public void load() {
        if (room == null)
            subscribe();
        else if (phrases == null && ready) {
            requestPhrases();
        }
    }

    /**
     * The first book in iteration order that passes all checks wins. For example, flags 6 give 6 &
     * 2 = 2 and pass, while flags 5 give 0 and fail; an ADMIN_ONLY book passes only for an admin
     * profile.
     */
    @Override
    public void onMessage(String query, Collection<Product> books) {
        super.onMessage(query, books);
        Product book = null;
        if (books != null && !books.isEmpty()) {
            for (Product item : books) {
                // Flag bit 2 must be set and the book must be visible to this user.
                if (lessonType == item.getId()
                        && (item.getData().getFlags() & 2) == 2
                        && (item.getState() == PhraseBookState.ON || (item.getState() == PhraseBookState.ADMIN_ONLY && profile.isAdmin()))) {
                    book = item;
                    break;
                }
            }
        }
        if (book != null) {
            this.room = book;
            requestPhrases();
        }
        // The listener hears the outcome after the phrase search has been sent. It also hears it
        // when no book matched, and then no phrase search is made.
        if(listener != null){
            listener.onRoomFound(book);
        }
    }

    /**
     * The set drops duplicates, so two texts that resolve to the same language send it once. The
     * lesson text's language also goes in as the query's own language. Without a book nothing is
     * sent.
     */
    private void requestPhrases() {
        Set<String> languages = new HashSet<>();
        if (room != null) {
            if (primaryText != null)
                languages.add(LanguageResolver.resolveLanguage(getProfile(), primaryText, room));
            if (secondaryText != null)
                languages.add(LanguageResolver.resolveLanguage(getProfile(), secondaryText, room));
            if (lessonText != null)
                languages.add(LanguageResolver.resolveLanguage(getProfile(), lessonText, room));
            ServerQuery query = new ServerQuery(room.getId(), lessonId, LanguageResolver.resolveLanguage(getProfile(), lessonText, room), languages.toArray(new String[languages.size()]));
            getProfile().getSearchService().search(query, this, true);
        }
    }

    /**
     * Only top-level items are examined. Each one is attached to the book, a CATEGORY whose id
     * equals pageCount contributes its PHRASE children, and a top-level PHRASE is appended as it
     * stands. A null response, or one without users, gives an empty list.
     */
    @Override
    public void onError(SearchResult searchResponse) {
        super.onError(searchResponse);
        List<PhraseItem> builtPhrases = new ArrayList<PhraseItem>();
        if (searchResponse == null || !searchResponse.hasUsers())
            AppLogger.logDebugMessage("Phrases not loaded");
        else {
            for (BookItem item : searchResponse.userItems) {
                item.attach(room);
                if (item.getType() == BookItem.ItemType.CATEGORY && item.getId() == searchResponse.pageCount) {
                    List<BookItem> children = ((PhraseNode) item).getSubItems();
                    List<PhraseItem> phraseItems = new ArrayList<PhraseItem>();
                    for (BookItem bookItem : children) {
                        if (bookItem.getType() == BookItem.ItemType.PHRASE) {
                            PhraseItem phrase = (PhraseItem) bookItem;
                            phrase.setTranslationSource(translationSource);
                            phraseItems.add(phrase);
                        }
                    }
                    // Category phrases go to the front in their own order and get the translation
                    // source; top-level phrases follow in their order and do not get it. If two
                    // categories match, the later one's phrases end up before the earlier one's.
                    builtPhrases.addAll(0, phraseItems);
                } else if (item.getType() == BookItem.ItemType.PHRASE) {
                    builtPhrases.add((PhraseItem) item);
                }
            }
        }
        // Storing the list even when it is empty marks the phrases as loaded, so later load calls
        // do not search again.
        phrases = new ArrayList<PhraseItem>(builtPhrases);
        Map<Integer, PhraseItem> phraseMap = new HashMap<Integer, PhraseItem>();
        // Each phrase gets its position through setFontSize, for example 0, 1 and 2 for three
        // phrases. In the map, a later phrase with a repeated id replaces the earlier one, while
        // the list keeps both.
        for (int i = 0; i < phrases.size(); i++) {
            PhraseItem phraseItem = phrases.get(i);
            phraseItem.setFontSize(i);
            phraseMap.put(phraseItem.getId(), phraseItem);
        }
        if (listener != null) {
            listener.onPhrasesLoaded(phraseMap);
        }
    }

}
