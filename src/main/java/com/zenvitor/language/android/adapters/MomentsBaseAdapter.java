/*
 * Package-only base for moment section adapters that fixes the generic types and enables stable
 * ids, so RecyclerView tracks rows by each item's getStableId.
 */
package com.zenvitor.language.android.adapters;

import com.zenvitor.language.android.controllers.MomentsSectionFactory;
import com.zenvitor.language.android.controllers.MomentsSectionView;
import com.zenvitor.language.android.moments.items.MomentItem;

public abstract class MomentsBaseAdapter extends BaseListAdapter<MomentsSectionView, MomentsSectionFactory, MomentItem> {
    MomentsBaseAdapter(MomentsSectionFactory viewFactory, int capacity) {
        super(viewFactory, capacity);
        setHasStableIds(true);
    }
}
