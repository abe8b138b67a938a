/*
 * Gives every row of the receiver list the same receiver holder and layout. The view type of each
 * item is its sort order. The holder is wired to the selection listener passed in at construction.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public class WalletReceiverViewFactory implements ViewTypeFactory {
	private final ReceiverViewHolder.OnReceiverSelectedListener listener;

	public WalletReceiverViewFactory(ReceiverViewHolder.OnReceiverSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getViewType(StableItem object) {
		// The cast assumes each item handed in is a ChatListItem. Any other StableItem throws
		// ClassCastException here.
		return this.getViewTypeOf((ChatListItem) object);
	}

	@Override
	public ItemView createView(ViewGroup parent, int viewType) {
		return newReceiverHolder(parent, viewType);
	}

	public ChatCallback newReceiverHolder(ViewGroup parent, int viewType) {
		// viewType is not read, so items with different sort orders still get this one holder and
		// layout.
		return new ReceiverViewHolder(parent, R.layout.layout_item_oreder_receiver, listener);
	}

	public int getViewTypeOf(ChatListItem type) {
		return type.getSortOrder();
	}
}
