/*
 * Holds the main chat tabs as child fragments and moves chat snapshots and child callbacks between
 * them. showEmptyState attaches the profile session to ChatManager with this fragment as listener,
 * and each snapshot that reaches onSnapshot is passed on only while a chat tab (free chats, new
 * chats or trash) is current. Child callbacks switch tabs: archived and hidden sessions open new
 * chats and trash with the snapshot, an empty session and refresh open find-pal and favorites.
 * Back, openTab and a non-chat tab in hasUnsavedChanges all lead to free chats.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

public class FragmentChatBase extends FragmentMainTab implements  ChatManager.SnapshotListener,
			FragmentChats.ChatsListener, FragmentChatsGroup.ChatsGroupListener, 
			FragmentFavoriteFriends.FavoriteFriendsListener, FragmentFindPal.FindPalCallbacks {

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		// Skipped when state is being restored, so a recreated fragment is not forced back to the
		// free-chats tab.
		if (savedInstanceState == null){
			this.openTab("tabFreeChats");
		}
		return inf.inflate(R.layout.fragment_parent, container, false);
	}

	@Override
	protected FragmentSwitcher createTabManager() {
		return new MainTabsFragmentSwitcher(getChildFragmentManager());
	}
	
	@Override
	public void dispatchEvent(int event, Bundle data){
		super.dispatchEvent(event, data);
		// Event 100 attaches the session again, so snapshots come to onSnapshot anew after the
		// base handling.
		if (event == 100){
			showEmptyState();
		}
	}
	
	@Override
	public void showEmptyState(){
		ChatManager.attachSession(getProfileSession(), this);
	}
	
	@Override
	public void onSnapshot(ChatSnapshot snapshot) {
		FragmentTabsBase tab = getCurrentTab();
		// The cast relies on every tab with one of the three chat tags being a
		// FragmentAbstractChat; other tabs never get snapshots.
		if (tab != null && isChatTab(tab.getTag()))
			((FragmentAbstractChat)tab).setChatSession(snapshot);
	}

	private boolean isChatTab(String tag){
		return "tabFreeChats".equals(tag) || "tabNewChats".equals(tag) || "tabTrash".equals(tag);
	}
	
	@Override
	public void onChatClicked(ProfileBasics profile) {
		startActivity(ActivityProfileDetails.createIntent(getActivity(),  profile));
	}

	@Override
	public void onChatActionAt(ProfileBasics profile, int index) {
		startActivity(ActivityConversation.createIntent(getActivity(), profile.getUserId(), index));
	}

	@Override
	public void onSessionArchived(ChatSnapshot snapshot) {
		if (openTab("tabNewChats")){
			((FragmentChatsGroup)getCurrentTab()).setChatSession(snapshot);
		}
	}

	@Override
	public void onSessionHidden(ChatSnapshot snapshot) {
		if (openTab("tabTrash")){
			((FragmentChatsGroup)getCurrentTab()).setChatSession(snapshot);
		}
	}

	@Override
	public void onSessionEmpty() {
		openTab("tabFindPal", null, !"tabFreeChats".equals(getCurrentTab().getTag()));
	}
	
	@Override
	public void onRefresh() {
		openTab("tabFavorites", null, !"tabFreeChats".equals(getCurrentTab().getTag()));
	}

	@Override
	public void onBackPressed(FragmentTabsBase child) {
		showFreeChats((ChatSnapshot)null);
	}

	private void showFreeChats(ChatSnapshot snapshot){
		// Nothing happens if openTab reports false; a null snapshot attaches the session again so
		// the free-chats tab gets its data through onSnapshot.
		if (openTab("tabFreeChats", null, true)){
			if (snapshot == null)
				showEmptyState();
			else 
				((FragmentChats)getCurrentTab()).setChatSession(snapshot);
		}
	}
	
	@Override
	public void openTab(FragmentTabsBase child, ChatSnapshot snapshot) {
		showFreeChats(snapshot);
	}
	
	@Override
	public boolean hasUnsavedChanges() {
		FragmentTabsBase tab = getCurrentTab();
		if (tab == null)
			return super.hasUnsavedChanges();
		// A non-chat tab is not asked: the call switches back to free chats and reports true.
		if (!isChatTab(tab.getTag())){
			showFreeChats((ChatSnapshot)null);
			return true;
		}
		return tab.hasUnsavedChanges();
	}
	
}
