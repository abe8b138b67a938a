/*
 * Multi-select adapter for LanguageItem entries that keeps its generic base's behavior, passes the
 * selection limit through, and reports the language key given at construction as its category key.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;

import com.zenvitor.language.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.language.android.chatitem.LanguageItem;

public class AdapterLanguagesMultiSelect extends AdapterMultiSelect<LanguageItem> {


    private final String languageKey;

    public AdapterLanguagesMultiSelect(Context context, String languageKey, int totalSelection) {
        super(context, totalSelection);
        this.languageKey = languageKey;
    }

    @Override
    protected String getCategoryKey() {
        return languageKey;
    }
}
