/*
 * Builds rows for the main conversation list and the action menu for a single chat. A row's view
 * type is its sort order, and createSection maps it to a chat row, a trash row or a group row.
 * Whichever row is created gets the shared ChatActionListener bound to it.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.ui.custom.ItemBinder;

public class ConversationItemFactory implements ChatViewTypeFactory {

    private final ProfileSession profileSource;
    private final ChatActionListener listener;

    public ConversationItemFactory(ProfileSession profileSource, ChatActionListener listener) {
        this.profileSource = profileSource;
        this.listener = listener;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createSection(parent, viewType);
    }

    @Override
    public ChatViewSession createSection(ViewGroup parent, int viewType) {
        ChatViewSession section = null;
        // Any view type of 100 or more is an ordinary chat, while 3 and 10 are the trash and group
        // rows. Other values, such as 1, give null, and no listener is bound.
        if (viewType >= 100) {
            section = new ChatItemHolder(parent, R.layout.control_conversation_list_item, this);
        }
        else if (viewType == 3) {
            section = new TrashChatsController(parent, R.layout.control_trash_item, this);
        }
        else if (viewType == 10) {
            section = new GroupedChatItemsController(parent, R.layout.control_group_item, this) { };
        }
        if (section != null)
            section.bindExtra(listener);
        return section;
    }

    @Override
    public int getViewType(ChatListItem item) {
        return item.getSortOrder();
    }

    View createActionMenu(Context context, final ChatMessageItem2 chatItem) {
        // Returns null instead of a menu when there is no active session, or when the controller
        // reports blocked for the argument true.
        if (ProgramAccess.getProgramController().getActiveSession() == null)
            return null;

        if (ProgramAccess.getProgramController().isBlocked(true))
            return null;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Closes the menu before dispatching, then reads the action from the tag the binder
            // set on the tapped item.
            @Override
            public void onClick(View v) {
                listener.onMenuClosed();
                ActionType actionTyoe = (ActionType) v.getTag();
                listener.onAction(actionTyoe, chatItem);
            }
        };

        View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_action_menu, null, false);
        // The menu has two entries, archive and ignore, each tagged with its ActionType.
        ItemBinder.bindItem(view, R.id.itemArchiveUser, ActionType.CHAT_ACTION_ARCHIVE, R.string.archive_user, onClickListener);
        ItemBinder.bindItem(view, R.id.itemIgnoreUser, ActionType.CHAT_ACTION_IGNORE, R.string.ignore_user, onClickListener);

        return view;
    }
}
