/*
 * Holds a list of LanguageInfo items and builds, through the IndexedList base, a lookup map keyed
 * by each language's short name.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageList extends IndexedList<LanguageInfo> {
    LanguageList() {
        super(new ArrayList<LanguageInfo>());
    }

    LanguageList(List<LanguageInfo> languages) {
        super(languages);
    }

    @Override
    protected Map<String, LanguageInfo> buildMap() {
        Map<String, LanguageInfo> index = new HashMap<>(ChatEnums.scaleDimension(size()));
        for (LanguageInfo lang : this) {
            // When two languages share a short name, the later one in the list wins, as
            // HashMap.put replaces the earlier value.
            index.put(lang.getShortName(), lang);
        }
        return index;
    }
}
