/*
 * Creates rows for a profile list shown under a given home tab, and builds the action menu for a
 * profile in that list. View types come from each item's sort order: 1 gives a loading row and 100
 * a user row on the layout returned by getLayoutId. Each created row gets the ChatMenuListener and
 * this factory. The menu exists only on the Favorites tab, where it offers removal from favorites.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.ui.custom.ItemBinder;

public class ProfileItemFactory implements MomentsItemViewFactory {

    private final ChatMenuListener controller;
    private final ProfileSession profileSource;
    private final ChatEnums.HomeTab listType;

    public ProfileItemFactory(ProfileSession profileSource, ChatMenuListener controller, ChatEnums.HomeTab listType) {
        this.profileSource = profileSource;
        this.controller = controller;
        this.listType = listType;
    }

    public ChatMenuListener getController() {
        return controller;
    }

    @Override
    public ChatEnums.HomeTab getSettings() {
        return listType;
    }

    @Override
    public ProfileSession getProfile() {
        return profileSource;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createDetail(parent, viewType);
    }

    @Override
    public MomentsItemView createDetail(ViewGroup parent, int viewType) {
        MomentsItemView view;
        switch (viewType) {
            case 1:
                view = new BaseLoadingController.MomentListProgressController(parent, R.layout.layout_li_progress);
                break;
            case 100:
                // getLayoutId is public and not final, so a subclass can change the user row's
                // layout without touching this switch.
                view = new UserViewHolder(parent, getLayoutId());
                break;
            // Unknown view types give null, and no listener or factory is set.
            default:
                view = null;
                break;
        }
        if (view != null) {
            view.bindExtra(controller);
            view.setFactory(this);
        }
        return view;
    }

    public int getLayoutId() {
        return R.layout.control_profile_expandable;
    }

    @Override
    public int getViewType(ComparableItem item) {
        return item.getSortOrder();
    }

    @Override
    public View createView(final Context context, final ProfileItem2 profileItem) {
        // Returning null means no menu. That happens on any tab other than Favorites, and on
        // Favorites when there is no active session or the controller reports blocked.
        if (listType == ChatEnums.HomeTab.Favorites) {
            if (ProgramAccess.getProgramController().getActiveSession() == null)
                return null;
            if (ProgramAccess.getProgramController().isBlocked(true))
                return null;
        } else {
            return null;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu first, then passes on the action read from the tapped item's
                // tag, together with the profile this menu was built for.
                controller.onMenuClosed();
                ActionType actionType = (ActionType) v.getTag();
                controller.onAction(actionType, profileItem);
            }
        };

        View view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_action_menu, null, false);
        if (listType == ChatEnums.HomeTab.Favorites) {
            ItemBinder.bindItem(view, R.id.itemRemoveFromFavorites, ActionType.FAVORITE_ACTION_REMOVE, R.string.remove_from_favorites, onClickListener);
        }
        return view;
    }
}
