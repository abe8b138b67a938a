/*
 * Holds one page's phrases in display order, with local additions on top, plus a list of every
 * phrase added locally. Server loads append only ids not yet present, and addPhrase puts new ids
 * first. The read methods cut fixed windows of 20: the first 20 phrases and the last 20 additions.
 * reset returns the page to its unloaded, empty state.
 */
package com.zenvitor.language.android.entities.phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

class PhrasePage {
    /**
     * Insertion order of this LinkedHashMap is the display order; putting an existing key again
     * keeps its position.
     */
    private Map<Integer, PhraseItem> phrasesById;
    private List<PhraseItem> added;
    private boolean loaded;

    PhrasePage() {
        phrasesById = new LinkedHashMap<>();
        added = new ArrayList<>();
    }

    public boolean isLoaded() {
        return loaded;
    }

    void loadPhrases(List<PhraseItem> items) {
        // Set even when items is empty, so an empty server answer still counts as loaded.
        loaded = true;
        // When phrases are already present, they stay first and loaded items follow. For an id in
        // both, the existing entry keeps its position and value.
        if (phrasesById.size() == 0) {
            for (PhraseItem item : items)
                phrasesById.put(item.getId(), item);
        } else {
            // newly added items must be in top
            Map<Integer, PhraseItem> mapNew = new LinkedHashMap<>(phrasesById);
            for (PhraseItem item : items)
                if (!mapNew.containsKey(item.getId()))
                    mapNew.put(item.getId(), item);
            phrasesById = mapNew;
        }
    }

    public void addPhrase(PhraseItem phrase) {
        // A known id is replaced in place without moving. A new id is placed first by rebuilding
        // the whole map, which copies every entry on each addition.
        if (phrasesById.containsKey(phrase.getId()))
            phrasesById.put(phrase.getId(), phrase);
        else {
            // added item must be in top
            LinkedHashMap<Integer, PhraseItem> mapNew = new LinkedHashMap<>();
            mapNew.put(phrase.getId(), phrase);
            mapNew.putAll(phrasesById);
            phrasesById = mapNew;
        }

        // Recorded even when the id was already present, so the same phrase can appear more than
        // once among the additions.
        added.add(phrase);
    }

    public List<PhraseItem> getPhrasesPage() {
        return takePhrases(20);
    }

    private List<PhraseItem> takePhrases(int size) {
        return takeFirst(phrasesById, size);
    }

    List<PhraseItem> getAdded() {
        return added.size() > 0 ? takeLast(added, 20) : new ArrayList<PhraseItem>();
    }

    boolean hasAdded() {
        return added.size() > 0;
    }

    /**
     * Walks backward from the end and then reverses, so order is kept: with 25 additions it
     * returns the 6th through the 25th.
     */
    private static List<PhraseItem> takeLast(List<PhraseItem> items, int size) {
        List<PhraseItem> subItems = new ArrayList<>(20);
        ListIterator<PhraseItem> iterator = items.listIterator(items.size());
        while (size > 0 && iterator.hasPrevious()) {
            subItems.add(iterator.previous());
            size--;
        }
        Collections.reverse(subItems);
        return subItems;
    }

    private static List<PhraseItem> takeFirst(Map<Integer, PhraseItem> items, int size) {
        List<PhraseItem> subItems = new ArrayList<>(Math.min(size, items.size()));
        for (Map.Entry<Integer, PhraseItem> entry : items.entrySet()) {
            if (size <= 0)
                break;
            subItems.add(entry.getValue());
            size--;
        }
        return subItems;
    }

    void clearAdded() {
        added.clear();
    }

    public void reset() {
        loaded = false;
        phrasesById.clear();
        added.clear();
    }
}
