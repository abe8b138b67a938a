/*
 * Provides view holders for list rows whose binding does nothing, exposed through wallet and chat
 * holder interfaces. Each static factory builds a private subclass on the given parent and layout
 * and returns it as WalletBalanceHolder, ChatCallback or WalletItemHolder, so callers never handle
 * ItemHolder directly. bindModel and bindPayloads ignore their input.
 */
package com.zenvitor.language.android.ui.holders;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatAdapterItem;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemInfo;
import com.zenvitor.language.android.wallet.home.WalletBalanceHolder;
import com.zenvitor.language.android.wallet.home.WalletItem;
import com.zenvitor.language.android.wallet.home.WalletItemHolder;

import java.util.List;

public class ItemHolder<T extends StableItem> extends BaseItemViewHolder<T> {

	public static WalletBalanceHolder createHomeItem(ViewGroup parent, int layoutId) {
		return new HomeItemHolder(parent, layoutId);
	}

    public static ChatCallback createChatItem(ViewGroup parent, int layoutId) {
        return new ChatItemHolder(parent, layoutId);
    }

    public static WalletItemHolder createGroupItem(ViewGroup parent, int layoutId) {
        return new GroupItemHolder(parent, layoutId);
    }


    /**
     * Private, so the nested subclasses built by the factories are the only instances.
     */
    private ItemHolder(ViewGroup parent, int layoutId) {
		super(parent, layoutId);
	}

    @Override
    public void bindModel(T item) {

    }

    @Override
    public void bindPayloads(List<Object> payload) {

    }


    private static class HomeItemHolder extends ItemHolder<ChatAdapterItem> implements WalletBalanceHolder {

		HomeItemHolder(ViewGroup parent, int layoutId) {
			super(parent, layoutId);
		}
	}

    private static class GroupItemHolder  extends ItemHolder<WalletItem> implements WalletItemHolder {

        GroupItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * As a chat callback it returns null from getAvatarView and reports the row as not swipeable,
     * and the update, reset and refresh calls change nothing. Callers must therefore cope with a
     * null avatar view.
     */
    private static class ChatItemHolder extends ItemHolder<ChatListItem> implements ChatViewSession, ChatCallback {

        ChatItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void updateItem(ChatMessageItem2 messageItem, ChatItemInfo update) {

        }

        @Override
        public ImageView getAvatarView() {
            return null;
        }

        @Override
        public void resetStates() {

        }

        @Override
        public boolean isSwipeable() {
            return false;
        }

        @Override
        public void refresh() {

        }
    }
}
