/*
 * Holds a list of LanguageTranslation items and builds, through the IndexedList base, a lookup map
 * from each item's code to the item.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestList extends IndexedList<LanguageTranslation> {
    InterestList() {
        super(new ArrayList<LanguageTranslation>());
    }

    InterestList(List<LanguageTranslation> interests) {
        super(interests);
    }

    @Override
    protected Map<String, LanguageTranslation> buildMap() {
        Map<String, LanguageTranslation> index = new HashMap<>(ChatEnums.scaleDimension(size()));
        for (LanguageTranslation lang : this) {
            // When two items share a code, the later one in the list wins, since HashMap.put
            // replaces the earlier value.
            index.put(lang.getCode(), lang);
        }
        return index;
    }
}
