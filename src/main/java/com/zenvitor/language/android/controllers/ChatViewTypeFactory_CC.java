/*
 * Static helpers for ChatViewTypeFactory. defaultGetViewType casts a StableItem to ChatListItem,
 * which throws if the cast fails, and calls the typed getViewType. defaultCreateView delegates to
 * createSection.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public final class ChatViewTypeFactory_CC {
	 public static int defaultGetViewType(ChatViewTypeFactory _this, StableItem model) {
        return _this.getViewType((ChatListItem)model);
    }
    public static ItemView defaultCreateView(ChatViewTypeFactory _this, ViewGroup parent, int viewType) {
        return _this.createSection(parent, viewType);
    }

}
