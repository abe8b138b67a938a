package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.adapters.StableItem;
import android.util.Pair;
import android.view.ViewGroup;

import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.MomentView;

import java.util.List;

/**
 * Raw ViewTypeFactory. The defaults in MomentsSectionFactory_CC cast models to MomentItem and
 * build rows through createSection.
 */
public interface MomentsSectionFactory extends ViewTypeFactory {

    int getViewType(MomentItem item);

    /**
     * Raw ViewTypeFactory entry point; MomentsSectionFactory_CC casts the model and calls the typed overload.
     */
    @Override
    default int getViewType(StableItem model) {
        return MomentsSectionFactory_CC.defaultGetViewType(this, model);
    }
    @Override
    ItemView createView(ViewGroup parent, int viewType);
    /**
     * Creates a controls for assembling the section in the group created with {@link #createView(ViewGroup, int)}
     * @param parent parent view group
     * @param viewType view type
     * @return instance of the control
     */
    MomentsSectionView createSection(ViewGroup parent, int viewType);

    MomentsItemMarker getSectionMarker();

    /**
     * Returns header views for the view type, each paired with an Integer key.
     */
    List<Pair<Integer, MomentView>> createHeaders(ViewGroup parent, int viewType);
}
