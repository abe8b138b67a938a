/*
 * Implements ChatActionListener with every method left empty. Callers that need a listener can use
 * it when chat actions, profile events, refresh, clear and menu requests should all do nothing.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

public class EmptyChatActionCallback implements ChatActionListener {

    @Override
    public void onMenuClosed() {
    }

    @Override
    public void onAction(ActionType actionType, ChatMessageItem2 chatItem) {

    }

    @Override
    public void onProfileSelected(ProfileBasics profileBasics) {

    }

    @Override
    public void onProfileAction(ProfileBasics profileBasics, int position) {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void showMenuDialog(View view) {

    }
}
