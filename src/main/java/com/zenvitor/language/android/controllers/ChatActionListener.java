/*
 * Chat callbacks that add menu closing, ActionType actions on a message, refresh, clear and
 * menu-dialog display to the inherited profile callbacks.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

public interface ChatActionListener extends ProfileActionListener {
    void onMenuClosed();
    void onAction(ActionType action, ChatMessageItem2 item);
    void onRefresh();
    void onClear();
    void showMenuDialog(View targetView);
}
