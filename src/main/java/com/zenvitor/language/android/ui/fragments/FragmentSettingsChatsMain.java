package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

/**
 * The "chatSettings" section of the settings: the chat settings page, and from there the archived
 * and the ignored chats. Leaving the chat settings page goes back to the settings host; leaving a
 * chat list goes back to the chat settings page.
 */
public class FragmentSettingsChatsMain extends HPFragment implements EventListener,
        FragmentChatsGroupBlocked.BlockedChatsListener, FragmentAbstractChat.ChatHost,
        ChatManager.SnapshotListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page named in the arguments is honoured only on first creation; otherwise the chat
        // settings page opens.
        if (savedInstanceState == null && openTabFromArgs(getArguments()))
            return;
        openTab("fragment_chat_settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    protected FragmentSwitcher createTabManager() {
        return new ChatsFragmentSwitcher(getChildFragmentManager());
    }

    @Override
    protected void onTabOpened(FragmentTabsBase tab) {
        super.onTabOpened(tab);
        // The chat settings page reports back and "archived" through this listener.
        if (tab instanceof ItemListener)
            ((ItemListener) tab).onItemSelected(this);
    }

    @Override
    protected void onNestedTabRestored(FragmentTabsBase tab) {
        super.onNestedTabRestored(tab);
        if (tab instanceof ItemListener)
            ((ItemListener) tab).onItemSelected(this);
    }

    /**
     * Events of the chat settings page: 0 is back, 1 opens the archived chats.
     */
    @Override
    public void onEvent(Object sender, int eventId, Object value) {
        if (eventId == 0)
            leaveSection();
        else if (eventId == 1)
            openTab("fragment_archived_chats");
    }

    private void leaveSection() {
        Object target = getCallbackTarget();
        if (target instanceof FragmentCallbacksTab)
            ((FragmentCallbacksTab) target).goBack(this);
    }

    private void showChatList(String tag, ChatSnapshot snapshot) {
        if (openTab(tag) && snapshot != null)
            onSnapshot(snapshot);
    }

    //region FragmentChatsGroupBlocked.BlockedChatsListener
    @Override
    public void showArchived(ChatSnapshot chatSession) {
        showChatList("fragment_archived_chats", chatSession);
    }

    @Override
    public void showIgnored(ChatSnapshot chatSession) {
        showChatList("fragment_archived_ignored", chatSession);
    }

    @Override
    public void goBack(FragmentTabsBase tab) {
        openTab("fragment_chat_settings");
    }

    /**
     * A chat list opened without data asks for the current snapshot; it arrives in onSnapshot.
     */
    @Override
    public void onChatDataMissing() {
        ChatManager.attachSession(getProfileSession(), this);
    }
    //endregion

    @Override
    public void onSnapshot(ChatSnapshot snapshot) {
        FragmentTabsBase tab = getCurrentTab();
        if (tab instanceof FragmentAbstractChat)
            ((FragmentAbstractChat) tab).setChatSession(snapshot);
        else if (tab instanceof FragmentChatsGroupBlocked)
            ((FragmentChatsGroupBlocked) tab).setChatData(snapshot);
    }

    //region FragmentAbstractChat.ChatHost
    @Override
    public void onChatClicked(ProfileBasics profile) {
        startActivity(ActivityProfileDetails.createIntent(getActivity(), profile));
    }

    @Override
    public void onChatActionAt(ProfileBasics profile, int index) {
        startActivity(ActivityConversation.createIntent(getActivity(), profile.getUserId(), index));
    }

    @Override
    public void openTab(FragmentTabsBase fragment, ChatSnapshot item) {
        goBack(fragment);
    }

    @Override
    public void onSessionEmpty() {
        goBack(getCurrentTab());
    }

    @Override
    public void onRefresh() {
        ChatManager.attachSession(getProfileSession(), this);
    }

    @Override
    public void onSessionArchived(ChatSnapshot snapshot) {
        showArchived(snapshot);
    }

    @Override
    public void onSessionHidden(ChatSnapshot snapshot) {
        showIgnored(snapshot);
    }
    //endregion

    @Override
    public boolean hasUnsavedChanges() {
        // A chat list goes back to the chat settings page and holds the caller back; on the chat
        // settings page the page itself decides.
        FragmentTabsBase currentTab = getCurrentTab();
        if (currentTab != null) {
            if (currentTab.hasUnsavedChanges())
                return true;
            if (!"fragment_chat_settings".equals(currentTab.getTag())) {
                openTab("fragment_chat_settings");
                return true;
            }
            return false;
        }
        return super.hasUnsavedChanges();
    }
}
