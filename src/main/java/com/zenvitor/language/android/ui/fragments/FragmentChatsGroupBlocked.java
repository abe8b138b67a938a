/*
 * Base screen for a group of blocked conversations; subclasses choose the group and the layout.
 * The snapshot arrives through setChatData, which may be called before or after the view exists.
 * Before, showChats skips the update, and onViewCreated later shows the stored snapshot or tells
 * the listener the data is missing. The tab and back buttons hand the stored snapshot to
 * BlockedChatsListener. Row callbacks from the adapter's item factory remove a chat through
 * ChatManager or open the profile and conversation screens.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AsyncDiffAdapter;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.controllers.ArchivedChatHolder;
import com.zenvitor.language.android.controllers.BlockedConversationItemFactory;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentChatsGroupBlocked extends HPFragment implements View.OnClickListener, ArchivedChatHolder.ArchivedChatListener {

    private View backButton;
    protected View ignoreTab;
    private View archiveTab;
    private AttractionsRecyclerView chatsList;
    private ChatAdapter chatsAdapter;
    /**
     * The last snapshot given to setChatData; it stays null until then.
     */
    private ChatSnapshot chatData;

    public interface BlockedChatsListener {
        void showArchived(ChatSnapshot chatSession);
        void showIgnored(ChatSnapshot chatSession);
        void goBack(FragmentTabsBase tab);
        void onChatDataMissing();
    }

    protected abstract ChatItemList getGroup(ChatSnapshot chatSession);

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    protected final ChatSnapshot getChatData() {
        return chatData;
    }

    // Keeps the list at the top when an item is inserted at position 0 while the list is near the top.
    private AsyncDiffAdapter.PositionListener scrollListener = new AsyncDiffAdapter.PositionListener() {
        @Override
        public void onPosition(int count) {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null)
                return;

            // Ignores callbacks that arrive after the fragment is detached or its view is gone.
            boolean isActive = !isDetached() && getView() != null;
            if (!isActive)
                return;

            int newPosIndex = RecyclerViewUtils.getFirstVisiblePosition(recyclerView);
            // Example: with count 0 and the first visible row at 2, the list jumps to row 0. At
            // row 3 or lower, or with any nonzero count, nothing moves.
            boolean aboutToBeOpened = count == 0 && newPosIndex < 3;
            if (aboutToBeOpened)
                recyclerView.scrollToPosition(count);
        }
    };

    protected AsyncDiffAdapter.PositionListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupViews(view);

        ChatSnapshot chats = getChatData();
        if(chats != null) {
            showChats(getChatData());
        } else {
            getListener().onChatDataMissing();
        }
    }

    protected void initViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        archiveTab = view.findViewById(R.id.btnTabArchive);
        ignoreTab = view.findViewById(R.id.btnTabIgnore);
        ProfileSession profile = getProfileSession();
        // This fragment is handed to the item factory as its ArchivedChatListener. The profile's
        // handler is read unguarded, so a profile session must exist here.
        chatsAdapter = new ChatAdapter(profile.getHandler(), new BlockedConversationItemFactory(profile, this));
        chatsList = (AttractionsRecyclerView) view.findViewById(R.id.chatsList);
    }

    protected void setupViews(View view) {
        backButton.setOnClickListener(this);
        archiveTab.setOnClickListener(this);
        ignoreTab.setOnClickListener(this);
        chatsList.setLayoutManager(new LinearLayoutManager(chatsList.getContext()));

        View emptyText = view.findViewById(R.id.txtInfo);
        chatsList.setEmptyView(emptyText);
        chatsList.setAdapter(chatsAdapter);
    }

    /**
     * Stores the snapshot and redraws at once if the view exists; a null snapshot clears the list.
     */
    public final void setChatData(ChatSnapshot chatData) {
        this.chatData = chatData;
        showChats(chatData);
    }

    RecyclerView getRecyclerView() {
        return chatsList;
    }

    protected void showChats(ChatSnapshot chatSession) {
        if (getView() != null) {
            ChatItemList group = null;
            if (chatSession != null)
                group = getGroup(chatSession);
            // A null snapshot or group becomes a fresh empty list. The adapter always receives
            // false as its second argument.
            List lst = group == null ? new ArrayList<>() : group.getItems();
            chatsAdapter.setItemsWithCallback(lst, false, getScrollListener());
        }
    }

    /**
     * Reads the base class's getCallbackTarget, since this class's override calls getListener and
     * would recurse.
     */
    public BlockedChatsListener getListener() {
        return (BlockedChatsListener) super.getCallbackTarget();
    }

    @Override
    public void onClick(final View v) {
        BlockedChatsListener listener = getListener();
        int id = v.getId();
        // Back calls goBack with this fragment; the archive and ignore tabs pass the stored
        // snapshot, which may be null.
        if (id == this.backButton.getId())
            listener.goBack(this);
        else if (id == archiveTab.getId())
            listener.showArchived(getChatData());
        else if (id == ignoreTab.getId())
            listener.showIgnored(getChatData());
    }

    @Override
    public void onChatSelected(final ChatMessageItem2 chat) {
        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        // Removes the entry keyed by the chat profile's user id; nothing happens without a profile
        // session.
        ChatManager.removeEntry(profile, chat.getProfile().getUserId());
    }

    @Override
    public void onProfileSelected(final ProfileBasics profileBasics) {
        startActivity(ActivityProfileDetails.createIntent(getActivity(), profileBasics));
    }

    @Override
    public void onProfileAction(final ProfileBasics profileBasics, final int command) {
        // The command value is passed unchanged into the conversation intent along with the user
        // id.
        startActivity(ActivityConversation.createIntent(getActivity(), profileBasics.getUserId(), command));
    }
}
