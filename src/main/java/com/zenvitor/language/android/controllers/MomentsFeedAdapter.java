/*
 * Supplies the dashboard's cells to MomentCellFactory: a compact post cell for feed rows, a
 * MomentTileHolder for images, and an EmptyHeaderHolder as the image section.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.moments.MomentTileHolder;
import com.zenvitor.language.android.moments.items.MomentView;

public class MomentsFeedAdapter extends MomentCellFactory {

    public MomentsFeedAdapter(MomentsItemMarker itemMarker) {
        super(itemMarker);
    }

    @Override
    protected MomentsSectionView createFeedCell(ViewGroup parent, int viewType) {
        // The view type is not used; every feed row gets the same dashboard layout and this
        // factory.
        return new PostCompactController(parent, R.layout.layout_feed_cell_dashboard, this);
    }

    @Override
    MomentView createImageHolder(ViewGroup parent) {
        return new MomentTileHolder(parent);
    }

    @Override
    protected MomentsSectionView createImageSection(ViewGroup parent) {
        return new EmptyHeaderHolder(parent, R.layout.layout_eqitemdashempty);
    }
}
