/*
 * Fills a list view with the member chats of the new-chats group and offers bulk actions on them.
 * showChats builds one row per member chat, with the row type chosen by the chat's status, always
 * adds a separator, and replaces the adapter contents. Header buttons become numbered events for
 * the inherited listener. The overflow menu runs ignoreAllMessages, or archiveAllChats after
 * confirmation. Both bulk actions read the current adapter rows through chatFromItem, so they act
 * only on the chats shown.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.MessageRefHolder;
import com.zenvitor.language.android.data_access_layer.tables.ChatRoomDao;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.chat.NewChatsGroup;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.servers.web.notify.ChatItem;
import com.zenvitor.language.android.servers.web.notify.ChatNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat tab that shows only the new-chats group. The group is the first free chat that isNewChatsGroup
 * and not archived, and its member chats become the rows.
 */
@Deprecated
public class FragmentNewPals extends FragmentChatV2 {

    protected View topButtonsPanel;
    private TextView newChatsButton;
    protected View openMenuButton;
    private View trashButton;
    /**
     * Non-null while the overflow menu is open. updateNavigation opens no second menu until
     * onDismissed, or a failed show, resets it.
     */
    protected ContextMenu2 contextMenu2;
    protected View backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_pals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentTab is set to this tab's own ordinal, so the check in onProfileReady matches this
        // fragment.
        currentTab = getListSize();
    }

    @Override
    protected void findViews(View topView) {
        backButton = topView.findViewById(R.id.btnBack);
        newChatsButton = (TextView) topView.findViewById(R.id.btnNewChats);
        topButtonsPanel = topView.findViewById(R.id.pnlTopButtons);
        trashButton = topView.findViewById(R.id.btnTrash);
        header = topView.findViewById(R.id.pnlHeader);
        hudRoot = (HudRootView) topView.findViewById(R.id.viewHud);
        openMenuButton = topView.findViewById(R.id.btnOpenMenu);
        listView = (ListView) topView.findViewById(R.id.lvFreeChats);
        connectionState = (ControlConnectionState) topView.findViewById(R.id.pnlStates);
        progressStub = (ViewStub) topView.findViewById(R.id.viewStubProgressInProcess);
    }

    @Override
    protected void setupViews(View topView) {
        newChatsButton.setText(ProgramAccess.getString(R.string.new_chats));
        backButton.setOnClickListener(this);
        newChatsButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        openMenuButton.setOnClickListener(this);
        connectionState.setListener(this);
        setupAdapter();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        // Posting defers the hint call to a later pass of the main thread's message loop, after
        // the current work. The panel only supplies the handler.
        if (currentTab == getListSize()) {
            Analytics.logEvent("Show New Chats");
            topButtonsPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getChatController().showHints(hudRoot, header, trashButton);
                }
            }, 1);
        }
    }

    @Override
    protected void showChats(List<ChatConversation> freeChats, List<ChatConversation> calledChats) {
        // Only the first non-archived new-chats group is used. Every other entry in freeChats, and
        // all of calledChats, is ignored.
        NewChatsGroup groupInfo = null;
        for (ChatConversation item : freeChats)
            if (item.isNewChatsGroup() && !item.isArchived()) {
                groupInfo = (NewChatsGroup) item;
                break;
            }

        List<Positioned> items = new ArrayList<>(groupInfo != null ? groupInfo.size() : 0);

        // Without a group, the list holds a single "no new chats" text row made from loadingItem,
        // followed by the separator.
        if (groupInfo == null)
            items.add(loadingItem.create(ProgramAccess.getString(R.string.no_new_chats)));
        else {
            // item type depends on the chat status
            for (ChatConversation chat : groupInfo.getItems()) {
                // Status 4 uses groupChatFactory, status 7 uses archivedSpecialFactory, and any
                // other status uses chatItemFactory. Example: statuses 4, 2 and 7 give a group
                // row, an ordinary row and an archived row, then the separator.
                if (chat.getStatus() == 4)
                    items.add(groupChatFactory.copyWithMessage(chat));
                else if (chat.getStatus() == 7)
                    items.add(archivedSpecialFactory.copyWithMessage(chat));
                else
                    items.add(chatItemFactory.copyWithMessage(chat));
            }
        }

        items.add(separator.copy());
        adapter.clear();
        adapter.setItems(items);
        onItemsShown(items);
    }

    @Override
    protected boolean hasVisibleItems() {
        return false;
    }

    @Override
    protected void onItemsShown(List<Positioned> items) {

    }

    @Override
    public int getListSize() {
        // The tab's position in ActivityNavigationChat.ChatTab, which is compared with currentTab.
        return ActivityNavigationChat.ChatTab.NEW_PALS.ordinal();
    }

    @Override
    public void onClick(View view) {
        // Header clicks go to the inherited listener as event codes: 4 for back, 3 for new chats
        // and 5 for trash, each only when a listener is set. The menu button opens the overflow
        // menu directly.
        if (view.getId() == openMenuButton.getId()) {
            updateNavigation();
        } else if (view.getId() == backButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 4, null);
        } else if (view.getId() == newChatsButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 3, null);
        } else if (view.getId() == trashButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 5, null);
        }
    }

    protected void updateNavigation() {
        // Returns without opening a menu if one is already open, if no activity is in front, or if
        // checkRestricted(true) reports a restriction.
        if (contextMenu2 != null)
            return;

        Activity activity = ProgramAccess.getAppState().getCurrentActivity();
        if (activity == null)
            return;

        if (ProgramAccess.getAppState().checkRestricted(true))
            return;

        contextMenu2 = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                // Id 0 ignores all messages at once. Id 1 archives only after the user confirms
                // with "yes".
                if (id == 0) {
                    ignoreAllMessages();
                } else if (id == 1) {
                    DialogHelper.showAlert(
                            getActivity(),
                            null,
                            ProgramAccess.getString(R.string.archive_all_chats_confirmation),
                            ProgramAccess.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    archiveAllChats();
                                }
                            },
                            null,
                            null,
                            ProgramAccess.getString(R.string.no),
                            null);
                }
            }

            @Override
            public void onDismissed() {
                contextMenu2 = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);

        contextMenu2.addItem(0, null, ProgramAccess.getString(R.string.ignore_all_messages));

        contextMenu2.addItem(1, null, ProgramAccess.getString(R.string.archive_all_chats));


        try {
            // The menu is anchored to the menu button, with offsets of 0 and the indent_10
            // dimension in pixels. A failed show resets contextMenu2 so the menu can be opened
            // again.
            contextMenu2.show(activity, openMenuButton, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception e) {
            contextMenu2 = null;
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Maps a row back to its ChatRoom. Only the three chat row types carry a chat. Separator rows,
     * text rows and null give null, as does any exception, which is logged.
     */
    private ChatRoom chatFromItem(Positioned chatItem) {
        if (chatItem == null)
            return null;
        try {
            ChatConversation chat = null;
            if (chatItem.getCode() == groupChatFactory.getCode()) {
                chat = ((MessageRefHolder) chatItem).getMessage();
            } else if (chatItem.getCode() == chatItemFactory.getCode()) {
                chat = ((MessageRefHolder) chatItem).getMessage();
            } else if (chatItem.getCode() == archivedSpecialFactory.getCode()) {
                chat = ((MessageRefHolder) chatItem).getMessage();
            }
            return chat != null ? chat.getChatInfo() : null;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return null;
        }
    }

    /**
     * For every chat row it takes the label from getAnyMember for the current user's id. It then
     * loads the matching rooms from the database and sends one mention item per room name in a
     * single dispatch. Nothing is sent when no rooms match, and a failed dispatch is only logged.
     */
    protected void ignoreAllMessages() {
        List<ChatItem> msgItems = new ArrayList<>();
        List<String> chatIds = new ArrayList<>();
        ChatNotifier chatNotifier = getProfileSession().getWebFacade().getWeb();
        ChatRoomDao chatRoomDao = getProfileSession().getDatabase().getChatRoomDao();

        List<Positioned> items = adapter.getItems();

        for (Positioned chatItem : items) {
            ChatRoom chatRoom = chatFromItem(chatItem);
            if (chatRoom != null)
                chatIds.add(chatRoom.getAnyMember(getProfileSession().getUserId()).label);
        }

        if (chatIds.size() > 0) {
            List<ChatRoom> chatRooms = chatRoomDao.getByUids(chatIds);
            for (ChatRoom chatRoom : chatRooms)
                msgItems.add(ChatItem.createMention(chatRoom.getName()));
        }

        if (!msgItems.isEmpty()) {
            try {
                chatNotifier.dispatch(msgItems);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Collects the rooms of the shown chat rows on the main thread. It then clears each entry on
     * BackgroundExecutors.pool, keyed by the same member label as ignoreAllMessages. onPostExecute
     * runs on the main thread, hides the progress and reloads tab 0. With no chat rows, neither
     * the transaction nor the progress starts.
     */
    protected void archiveAllChats() {
        List<Positioned> items = adapter.getItems();
        final List<ChatRoom> chatRooms = new ArrayList<>();

        for (Positioned chatItem : items) {
            ChatRoom chatRoom = chatFromItem(chatItem);
            if (chatRoom != null)
                chatRooms.add(chatRoom);
        }

        if (!chatRooms.isEmpty()) {
            getProfileSession().beginTransaction();
            showProgress();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (ChatRoom chatRoom : chatRooms) {
                        ChatManager.clearEntry(getProfileSession(), chatRoom.getAnyMember(getProfileSession().getUserId()).label);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideProgress();
                    reloadTab(0, true);
                }
            }.executeOnExecutor(BackgroundExecutors.pool);
        }
    }

}
