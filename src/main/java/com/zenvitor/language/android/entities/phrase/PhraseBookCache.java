/*
 * Caches pages of phrases per phrasebook id and tracks which phrases were added locally since the
 * last flush. Server results enter through fillPage, which keeps only phrase-type items. addPhrase
 * records a local addition on the matching page and creates that page if needed. getPendingPhrases
 * and hasPending read the additions. clearAdded drops only the additions, while resetPages also
 * empties each page and marks it unloaded, keeping the page objects in the map.
 */
package com.zenvitor.language.android.entities.phrase;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.servers.api.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages are keyed by phrasebook id: the query type in getPage and fillPage, and the phrasebook the
 * phrase was loaded with in addPhrase.
 */
class PhraseBookCache
{
    private Map<Integer, PhrasePage> pages;

    PhraseBookCache() {
        pages = new HashMap<>();
    }

    /**
     * Returns null when no page exists for this key; sync treats that the same as an unloaded
     * page.
     */
    PhrasePage getPage(ServerQuery query) {
        return pages.get(query.getType());
    }

    /**
     * A null page is created and registered here, so the returned page is never null and holds the
     * merged phrases.
     */
    PhrasePage fillPage(PhrasePage page, ServerQuery query, SearchResult result) {
        if (page == null) {
            page = new PhrasePage();
            pages.put(query.getType(), page);
        }
        page.loadPhrases(filterPhrases(result.userItems));
        return page;
    }

    public void addPhrase(PhraseItem phrase) {
        PhrasePage page = pages.get(phrase.getPhraseBookId());
        if (page == null) {
            page = new PhrasePage();
            pages.put(phrase.getPhraseBookId(), page);
        }
        page.addPhrase(phrase);
    }

    /**
     * Items of any other type are dropped; the list is sized for the whole input, so it may keep
     * spare capacity.
     */
    private List<PhraseItem> filterPhrases(Collection<BookItem> items) {
        List<PhraseItem> phrases = new ArrayList<>(items.size());
        for (BookItem item : items) {
            if (item.getType() == BookItem.ItemType.PHRASE)
                phrases.add((PhraseItem) item);
        }
        return phrases;
    }

    /**
     * Each page contributes at most its last 20 additions, and pages with none are left out, so an
     * empty map means there is nothing to save.
     */
    Map<Integer, List<PhraseItem>> getPendingPhrases() {
        Map<Integer, List<PhraseItem>> items = new HashMap<>();
        for (Map.Entry<Integer, PhrasePage> page : pages.entrySet()) {
            List<PhraseItem> pageItems = page.getValue().getAdded();
            if (pageItems.size() > 0)
                items.put(page.getKey(), pageItems);
        }
        return items;
    }

    boolean hasPending() {
        for (Map.Entry<Integer, PhrasePage> entry : pages.entrySet())
            if (entry.getValue().hasAdded())
                return true;
        return false;
    }

    public void resetPages() {
        for (Map.Entry<Integer, PhrasePage> entry : pages.entrySet())
            entry.getValue().reset();
    }

    void clearAdded() {
        for (Map.Entry<Integer, PhrasePage> entry : pages.entrySet())
            entry.getValue().clearAdded();
    }
}
