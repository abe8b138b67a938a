/*
 * Base screen for one group of conversations taken from the chat snapshot; each subclass chooses
 * the group through getChatGroup and supplies its own layout. Once the views are bound, the
 * current snapshot is pushed into the adapter, or the listener is asked for an empty state when
 * there is none. The back, trash and new-chats buttons forward the snapshot to the listener. The
 * menu button builds an action menu whose items pass every chat in the group to ChatManager or
 * open chat settings. Pressing back at the top of the list, or a call to hasUnsavedChanges,
 * returns to the tab through openTab.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.ConversationItemFactory;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ItemBinder;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentChatsGroup extends FragmentAbstractChat implements View.OnClickListener {

    protected View menuButton, backButton;
    private TextView newChatsButton;
    private View trashButton;
    private AttractionsRecyclerView chatsList;
    private ChatAdapter chatsAdapter;

    /**
     * Picks this screen's part of the snapshot; a null result is shown as an empty list.
     */
    protected abstract ChatItemList getChatGroup(ChatSnapshot chatSession);

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    @Override
    public ChatHost getCallbackHost() {
        return getListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupViews(view);

        // Without a snapshot the list stays empty and the listener shows its empty state.
        ChatSnapshot chatSession = getChatSession();
        if (chatSession != null) {
            onChatSessionSet(chatSession);
        } else
            getListener().showEmptyState();
    }

    protected void initViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        newChatsButton = (TextView) view.findViewById(R.id.btnNewChats);
        trashButton = view.findViewById(R.id.btnTrash);
        menuButton = view.findViewById(R.id.btnOpenMenu);
        ProfileSession profile = getProfileSession();
        // The profile's handler is read unguarded, so a profile session must exist by the time the
        // view is created.
        chatsAdapter = new ChatAdapter(profile.getHandler(), new ConversationItemFactory(profile, this));
        chatsList = (AttractionsRecyclerView) view.findViewById(R.id.chatsList);
    }

    protected void setupViews(View view) {
        newChatsButton.setText(ProgramAccess.getString(R.string.new_chats));

        backButton.setOnClickListener(this);
        newChatsButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        chatsList.setLayoutManager(new LinearLayoutManager(chatsList.getContext()));

        View emptyText = view.findViewById(R.id.txtInfo);
        // txtInfo is handed to the list as its empty view before the adapter is attached.
        chatsList.setEmptyView(emptyText);
        chatsList.setAdapter(chatsAdapter);
    }

    @Override
    RecyclerView getRecyclerView() {
        return chatsList;
    }

    @Override
    protected void onChatSessionSet(ChatSnapshot chatSession) {
        if (getView() != null) {
            ChatItemList group = null;
            if (chatSession != null)
                group = getChatGroup(chatSession);
            // A null snapshot or a null group becomes a fresh empty list, so the adapter is
            // cleared rather than left holding an earlier group. The second argument is always
            // false on these screens.
            List lst = group == null ? new ArrayList<>() : group.getItems();
            chatsAdapter.setItemsWithCallback(lst, false, getScrollListener());
        }
    }

    public ChatsGroupListener getListener() {
        // Uses the base class's getCallbackHost, because this class's override calls getListener
        // and would recurse. The cast requires the host to implement ChatsGroupListener.
        return (ChatsGroupListener) super.getCallbackHost();
    }

    @Override
    public void onClick(final View v) {
        ChatsGroupListener listener = getListener();
        int id = v.getId();
        // Back reopens the tab, trash calls onSessionHidden and new-chats calls onSessionArchived.
        // Each of them passes the current snapshot as it stands at click time.
        if (id == backButton.getId())
            listener.openTab(this, getChatSession());
        else if (id == trashButton.getId())
            listener.onSessionHidden(getChatSession());
        else if (id == newChatsButton.getId())
            listener.onSessionArchived(getChatSession());
        else if (id == menuButton.getId()) {
            // The menu is rebuilt on every tap, so showPreferences and the controller state are
            // checked anew each time.
            View menu = createMenuView(getContext());
            getCallbacks().showMenuDialog(menu);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // At the top of the list (first visible position 0), back returns to the tab and consumes
        // the event; further down, the base class decides.
        if (RecyclerViewUtils.getFirstVisiblePosition(getRecyclerView()) == 0) {
            getListener().openTab(this, getChatSession());
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Passes every item of this screen's group to ChatManager.addItems. It does nothing without a
     * profile, or when the group is null or holds no items.
     */
    private void ignoreAllMessages() {
        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        ChatItemList group = getChatGroup(getChatSession());
        if (isEmpty(group))
            return;

        ChatManager.addItems(profile, group.getItems());
    }

    /**
     * Treats a null group the same as one whose getItemCount is 0.
     */
    private boolean isEmpty(ChatItemList chatGroup) {
        if (chatGroup == null)
            return true;

        if (chatGroup.getItemCount() == 0)
            return true;

        return false;
    }

    /**
     * Asks for confirmation first; only the yes button calls ChatManager.removeItems, and no does
     * nothing.
     */
    private void archiveAllChats() {
        final ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        // The group object captured here, not the snapshot current when the dialog is confirmed,
        // supplies the items to remove.
        final ChatItemList chatGroup = getChatGroup(getChatSession());
        if (isEmpty(chatGroup))
            return;

        DialogHelper.showAlert(getActivity(), null, ProgramAccess.getString(R.string.archive_all_chats_confirmation),
                ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ChatManager.removeItems(profile, chatGroup.getItems());
                    }
                }, null, null, ProgramAccess.getString(R.string.no), null);
    }

    /**
     * Subclasses return true to add the chat settings item to the action menu; by default it is
     * left out.
     */
    boolean showPreferences() {
        return false;
    }

    /**
     * Returns null when no activity is attached or when ProgramAccess's controller reports
     * isBlocked(true); otherwise it returns the inflated menu with its items bound to one shared
     * listener.
     */
    private View createMenuView(final Context context) {
        final Activity activity = getActivity();
        if (activity == null)
            return null;

        if (ProgramAccess.getProgramController().isBlocked(true))
            return null;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the callbacks the menu has closed before running the action, which may
                // open the confirmation dialog.
                getCallbacks().onMenuClosed();
                // The action is read from the tapped view's tag, so each bound item must carry an
                // ActionType there.
                ActionType action = (ActionType) v.getTag();
                switch (action) {
                    case CHAT_ACTION_IGNORE_ALL_MESSAGES:
                        ignoreAllMessages();
                        break;
                    case CHAT_ACTION_ARCHIVE:
                        archiveAllChats();
                        break;
                    case CHAT_ACTION_PREFERENCES:
                        // Opens chat settings with the activity captured when the menu was built.
                        activity.startActivity(ActivitySettings.getChatSettingsIntent(activity));
                        break;

                }
            }
        };

        View menu = LayoutInflater.from(context).
                inflate(R.layout.layout_chat_group_action_menu, null, false);
        ItemBinder.bindItem(menu, R.id.itemIgnoreAllMassages,
                ActionType.CHAT_ACTION_IGNORE_ALL_MESSAGES, R.string.ignore_all_messages, listener);
        ItemBinder.bindItem(menu, R.id.itemArchiveConversations,
                ActionType.CHAT_ACTION_ARCHIVE, R.string.archive_all_chats, listener);
        if (showPreferences())
            ItemBinder.bindItem(menu, R.id.conversationsPreferences,
                    ActionType.CHAT_ACTION_PREFERENCES, R.string.chat_settings, listener);

        return menu;
    }

    @Override
    public boolean hasUnsavedChanges() {
        getListener().openTab(this, getChatSession());
        return true;
    }

    public interface ChatsGroupListener extends ChatHost {
        void showEmptyState();
    }
}
