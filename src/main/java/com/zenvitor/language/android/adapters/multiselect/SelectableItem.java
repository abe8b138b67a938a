/*
 * A row that builds its own holder and has a selection key.
 */
package com.zenvitor.language.android.adapters.multiselect;

import android.content.Context;

public interface SelectableItem {
    SelectableViewHolder createHolder(Context context);
    String getKey();
}
