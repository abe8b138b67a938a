package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.adapters.StableItem;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.entities.ChatEnums.HomeTab;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.moments.items.ComparableItem;

/**
 * Raw ViewTypeFactory. MomentsItemViewFactory_CC casts models to ComparableItem and builds rows
 * through createDetail. The factory also exposes the profile and settings.
 */
public interface MomentsItemViewFactory extends ViewTypeFactory {

    int getViewType(ComparableItem item);

    /**
     * Raw ViewTypeFactory entry point; MomentsItemViewFactory_CC casts the model and calls the typed overload.
     */
    @Override
    default int getViewType(StableItem model) {
        return MomentsItemViewFactory_CC.defaultGetViewType(this, model);
    }
    ProfileSession getProfile();
    HomeTab getSettings();
    @Override
    ItemView createView(ViewGroup parent, int viewType);

    /**
     * Creates a controls for assembling the section in the group created with {@link #createView(ViewGroup, int)}
     * @param parent parent view group
     * @param viewType view type
     * @return instance of the control
     */
    MomentsItemView createDetail(ViewGroup parent, int viewType);
    /**
     * An overload separate from createView(ViewGroup, int) that builds a plain View for one
     * ProfileItem2.
     */
    View createView(final Context context, final ProfileItem2 item);


}
