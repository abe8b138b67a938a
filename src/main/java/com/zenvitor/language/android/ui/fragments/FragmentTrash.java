/*
 * Shows the trash view of the chat list. It builds the rows from the first archived TrashChatItem
 * in the safe list, picking a row type for each conversation by its status, and hands them to the
 * inherited adapter with a separator at the end. onViewCreated stores this screen's tab index in
 * the inherited currentTab. onProfileReady compares against that index before it logs the view and
 * schedules a layout update. The header menu offers ignore all, archive all after a confirmation,
 * and chat settings.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.chat.NewChatsGroup;
import com.zenvitor.language.android.servers.chat.TrashChatItem;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.language.android.ui.activities.ActivitySettings;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FragmentTrash extends FragmentNewPals {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated. onProfileReady reads this value to decide whether this
        // instance is the trash tab.
        currentTab = getListSize();
    }

    @Override
    protected void showChats(List<ChatConversation> listSafe, List<ChatConversation> listRegular) {
        // The first folder flagged as trash is used. Only a TrashChatItem is taken, so the cast holds.
        TrashChatItem trashChat = null;
        for (ChatConversation chatItem : listSafe) {
            if (chatItem instanceof TrashChatItem && chatItem.isArchived()) {
                trashChat = (TrashChatItem)chatItem;
                break;
            }
        }

        // Without a trash folder the list gets one placeholder row with the no_trash text. The
        // separator added below follows it in both cases.
        List<Positioned> listView = new ArrayList<>(trashChat != null ? trashChat.size() : 0);
        if (trashChat == null)
            listView.add(loadingItem.create(ProgramAccess.getStringById(R.string.no_trash)));
        else {
            for (ChatConversation chatItem : trashChat.getItems()){
                // The row factory is chosen by status. For example, items with statuses 4, 7 and 1
                // become a group row, an archived-special row and a regular row, in that order.
                if (chatItem.getStatus() == 4) {
                    listView.add(groupChatFactory.copyWithMessage(chatItem));
                } else if (chatItem.getStatus() == 7) {
                    listView.add(archivedSpecialFactory.copyWithMessage(chatItem));
                } else
                    listView.add(chatItemFactory.copyWithMessage(chatItem));
            }
        }
        listView.add(separator.copy());
        // The old rows are cleared before the new list is set, and onItemsShown receives the same
        // list the adapter now holds.
        adapter.clear();
        adapter.setItems(listView);
        onItemsShown(listView);
    }

    @Override
    public int getListSize() {
        // Returns the ordinal of the TRASH tab, not a count. It serves as this fragment's tab
        // index.
        return ActivityNavigationChat.ChatTab.TRASH.ordinal();
    }

    @Override
    protected void updateNavigation() {
        // A non-null menu means one is already open. onDismissed and a failed show both reset the
        // field, so the next tap builds a fresh menu.
        if (contextMenu2 != null)
            return;
        contextMenu2 = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                // These ids match the three addItem calls below: 0 ignore all, 1 archive all, 2
                // settings.
                if (id == 0)
                    ignoreAllMessages();
                else if (id == 1) {
                    // archiveAllChats runs only from the yes button. The no button is given no
                    // listener.
                    DialogHelper.showAlert(getActivity(), null, ProgramAccess.getStringById(R.string.archive_all_chats_confirmation),
                            ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    archiveAllChats();
                                }
                            }, null, null,
                            ProgramAccess.getStringById(R.string.no), null);
                } else if (id == 2) {
                    FragmentActivity activity = getActivity();
                    // getActivity is null once the fragment is detached, so settings are opened
                    // only while attached.
                    if (activity != null) {
                        startActivity(ActivitySettings.getChatSettingsIntent((Context) activity));
                    }
                }
            }

            @Override
            public void onDismissed() {
                contextMenu2 = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);
        contextMenu2.addItem(0, null, ProgramAccess.getStringById(R.string.ignore_all_messages));
        contextMenu2.addItem(1, null, ProgramAccess.getStringById(R.string.archive_all_chats));
        contextMenu2.addItem(2, null, ProgramAccess.getStringById(R.string.chat_settings));

        // If show throws, the field is cleared so the button can try again, and the error is
        // logged instead of propagating.
        try {
            contextMenu2.show(getActivity(), openMenuButton, 0, getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception e) {
            contextMenu2 = null;
            AppLogger.logThrowable(e);
        }
    }

    @Override
    protected void onProfileReady(ProfileSession _profile) {
        super.onProfileReady(_profile);
        if (currentTab == getListSize()) {
            Analytics.logEvent("Show Trash Chats");
            // Posting through the panel defers updateLayout to a later pass of the UI thread's
            // queue rather than running it inside onProfileReady.
            topButtonsPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getChatController().updateLayout(hudRoot, header, openMenuButton);
                }
            }, 1);
        }
    }

}
