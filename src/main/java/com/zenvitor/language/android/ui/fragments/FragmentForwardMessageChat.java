/*
 * A chat list for picking a conversation to forward to. It hides the header, skips search setup
 * and long clicks, and reports both profile and chat taps to the listener as an event with
 * forwardRequestCode. showChats rebuilds the whole list, skipping archived and new-chats-group
 * conversations and keeping only matches when search text is set.
 */
package com.zenvitor.language.android.ui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.chat.ChatConversation;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FragmentForwardMessageChat extends FragmentChatV2 {

    /**
     * Code sent with every selection event to the listener.
     */
    public static int forwardRequestCode = 1000;

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        headerRoot.setVisibility(View.GONE);
    }

    @Override
    protected void showChats(List<ChatConversation> items, List<ChatConversation> preReplaceItems) {
        if (items == null)
            return;

        String text = getSearchText();
        boolean inFilter = !TextUtils.isEmpty(text);

        List<Positioned> listItems = new ArrayList<>();
        for (ChatConversation conv : items) {
            if (conv.isArchived() || conv.isNewChatsGroup())
                continue;

            if(inFilter) {
                if(conv.matches(text))
                    addMessageItem(listItems, conv);
                continue;
            }

            addMessageItem(listItems, conv);
        }

        AppPreferences profile = getProfileRepository();
        // When nothing is listed, one info row shows no matches for the search text, or "no chats
        // yet" once chats are loaded, or "loading" before that; a separator always ends the list.
        if (listItems.size() == 0) {
            String info;
            if (inFilter) {
                info = String.format(ProgramAccess.getStringById(R.string.no_mathces_found_for_mask), text);
            } else {
                info = ProgramAccess.getStringById(profile.isChatsLoaded() ? R.string.no_chats_yet : R.string.loading);
            }
            listItems.add(loadingItem.create(info));
        }

        listItems.add(separator.copy());
        adapter.getItems();

        adapter.clear();
        adapter.setItems(listItems);
        onItemsShown(listItems);
    }

    /**
     * Status 4 and status 7 each get their own item factory; any other status uses the default
     * chat item.
     */
    private void addMessageItem(List<Positioned> listItems, ChatConversation conv) {
        if(conv.getStatus() == 4) {
            listItems.add(groupChatFactory.copyWithMessage(conv));
        }else if(conv.getStatus() == 7) {
            listItems.add(archivedSpecialFactory.copyWithMessage(conv));
        } else {
            listItems.add(chatItemFactory.copyWithMessage(conv));
        }
    }

    @Override
    protected void setupSearch(View view) {

    }

    @Override
    protected void openProfile(ChatConversation chat) {
        if(listener != null)
            listener.onEvent(this, forwardRequestCode, chat);
    }

    @Override
    protected void openChat(ChatConversation chat) {
        if(listener != null)
            listener.onEvent(this, forwardRequestCode, chat);
    }

    @Override
    protected void onChatLongClick(ChatConversation item, View v) {}
}
