/*
 * Builds view holders for a user list from each item's sort order used as its view type. Value 100
 * gives an extended user row and value 1 gives a loading spinner row. Each holder it creates gets
 * the actions listener through bindExtra, so rows can report user and chat selections.
 */
package com.zenvitor.language.android.controllers.users;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.BaseLoadingController;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

public class UserAdapterFactory implements ViewTypeFactory<UserItemView, UserProfileItem> {

    private UserProxyExtendedViewHolder.UserProxyActions listener;

    public UserAdapterFactory(UserProxyExtendedViewHolder.UserProxyActions listener) {
        this.listener = listener;
    }

    @Override
    public UserItemView createView(ViewGroup viewGroup, int viewType) {

        // Stays null for any view type other than 100 or 1, and null is returned as is.
        UserItemView viewHolder = null;
        // 100: user item, 1: loading progress
        switch (viewType) {
            case 100:
                viewHolder = new UserProxyExtendedViewHolder(viewGroup);
                break;
            case 1:
                viewHolder = new BaseLoadingController.SpriteProgressController(viewGroup, R.layout.layout_li_progress);
                break;
        }
        // User rows later cast getTag() to UserProxyActions to send taps.
        if (viewHolder != null)
            viewHolder.bindExtra(listener);
        return viewHolder;
    }

    @Override
    public int getViewType(UserProfileItem item) {
        // The sort order doubles as the view type, so an item's order value must be 100 or 1 to
        // get a holder here.
        return item.getSortOrder();
    }
}
