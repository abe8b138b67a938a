/*
 * Multi-select adapter for LetterSectionItem entries that keeps its generic base's behavior,
 * passes the selection limit through, and reports the interest key given at construction as its
 * category key.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;

import com.zenvitor.language.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.language.android.chatitem.LetterSectionItem;

public class AdapterInterestMultiSelect extends AdapterMultiSelect<LetterSectionItem> {

    private final String interestKey;

    public AdapterInterestMultiSelect(Context context, String interestKey, int totalSelection) {
        super(context, totalSelection);
        this.interestKey = interestKey;
    }

    @Override
    protected String getCategoryKey() {
        return interestKey;
    }
}
