/*
 * Builds user list holders from the item's sort order. Value 1 gives the empty placeholder row and
 * any other value gives the compact user row. Every holder receives the UserActions through
 * bindExtra.
 */
package com.zenvitor.language.android.controllers.users;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

public class UserItemFactory implements ViewTypeFactory<UserItemView, UserProfileItem> {

	private final UserActions actions; 
	public UserItemFactory(UserActions actions) {
		this.actions = actions;
	}
	
	@Override
	public UserItemView createView(ViewGroup viewGroup, int viewType) {
		UserItemView viewHolder;
		// Unlike UserAdapterFactory, type 1 here means the empty row rather than a loading row.
		if (viewType == 1)
			viewHolder = new UserEmptyViewHolder(viewGroup);
		else
			viewHolder = new UserProxyViewHolder(viewGroup);
		
		// Both branches assign a holder, so the listener is always passed.
		viewHolder.bindExtra(actions);
		return viewHolder;
	}

	@Override
	public int getViewType(UserProfileItem item) {
		return item.getSortOrder();
	}
}
