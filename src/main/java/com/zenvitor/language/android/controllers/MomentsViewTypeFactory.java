package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.adapters.StableItem;
import android.view.ViewGroup;

import com.zenvitor.language.android.moments.items.MomentHeader;

/**
 * Raw ViewTypeFactory. The defaults in MomentsViewTypeFactory_CC cast models to MomentHeader and
 * build rows through createDetail.
 */
public interface MomentsViewTypeFactory extends ViewTypeFactory {

    int getViewType(MomentHeader item);

    /**
     * Raw ViewTypeFactory entry point; MomentsViewTypeFactory_CC casts the model and calls the typed overload.
     */
    @Override
    default int getViewType(StableItem model) {
        return MomentsViewTypeFactory_CC.defaultGetViewType(this, model);
    }
    @Override
    ItemView createView(ViewGroup parent, int viewType);
    /**
     * Creates a controls for assembling the section in the group created with {@link #createView(ViewGroup, int)}
     * @param parent parent view group
     * @param viewType view type
     * @return instance of the control
     */
    MomentsDetailView createDetail(ViewGroup parent, int viewType);
    ProfileItemHolder.ProfileClickListener getHeaderAdapter();

}
