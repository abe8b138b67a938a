/*
 * Creates rows for a follower list, using the item's sort order as the view type: 1 gives a
 * loading row and 100 a follower profile row. Each row gets the ProfileClickListener as extra data
 * first, then this factory through setFactory.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.moments.items.MomentHeader;

public class FollowerItemFactory implements MomentsViewTypeFactory {
    private final ProfileItemHolder.ProfileClickListener listener;
    private final ProfileSession profileSource;

    public FollowerItemFactory(ProfileSession profileSource, ProfileItemHolder.ProfileClickListener listener) {
        this.listener = listener;
        this.profileSource = profileSource;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createDetail(parent, viewType);
    }

    /**
     * Returns the same listener that createDetail binds. A loading row's setFactory binds this
     * value as well, so that row has it bound a second time.
     */
    @Override
    public ProfileItemHolder.ProfileClickListener getHeaderAdapter() {
        return listener;
    }

    @Override
    public MomentsDetailView createDetail(ViewGroup parent, int viewType) {
        MomentsDetailView view = null;
        switch (viewType) {
            case 1:
                view = new BaseLoadingController.MomentProgressController(parent, R.layout.layout_li_progress);
                break;
            case 100:
                view = new ProfileItemHolder(parent, R.layout.layout_follower_item);
                break;
        }
        if (view != null) {
            view.bindExtra(listener);
            view.setFactory(this);
        }
        return view;
    }

    @Override
    public int getViewType(MomentHeader item) {
        return item.getSortOrder();
    }
}
