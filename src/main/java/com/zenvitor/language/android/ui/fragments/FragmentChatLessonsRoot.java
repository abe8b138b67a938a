/*
 * Hosts, inside the lessons tab, either the lessons list or one lesson chat as a child fragment
 * and forwards the chat hooks it receives to whichever child is shown. The user comes from the
 * "User" argument. On view creation, the profile session's chat rooms for that user with mode 7
 * are looked up: the first one found opens as a lesson chat, otherwise the list is shown. The
 * shown child is found by a tag built from currentTab and currentTag, which showTabWithTag sets
 * and onCreateView restores from saved state together with the arguments.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.help_classes.ChatHost;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.services.ViewBinder;
import com.zenvitor.language.android.loaders.messages.Direction;

import java.util.List;

public class FragmentChatLessonsRoot extends FragmentChat implements KeyHandler {

	private ProfileDetails userProfile;
	private View rootView;
	private String currentTag;
	private RootTab currentTab;
	private Bundle args;
	private FragmentChatLessonsList.LessonsListListener lessonsListener;

	/**
	 * The integer values are what onSaveInstanceState stores and fromValue maps back; an unknown
	 * value throws IllegalArgumentException.
	 */
	public enum RootTab {
		LIST(0),
		CHAT_LESSON(1);


		private final int value;
		RootTab(int value) {
			this.value = value;
		}

		public int getValue() { return value; }

		public static RootTab fromValue(Integer value) {
			RootTab tab = null;
			for (RootTab rt : values()) {
				// Comparing with == unboxes the Integer, so a null value throws
				// NullPointerException instead of matching.
				if (rt.getValue() == value) {
					tab = rt;
					break;
				}
			}
			if (tab == null){
				throw new IllegalArgumentException("EFragment - fromInt");
			}
			return tab;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state takes priority: the fragment arguments are used only when no saved "args"
		// bundle exists.
		if (savedInstanceState != null){
			args = savedInstanceState.getBundle("args");
			// getInt yields 0 when "tab" is absent, which maps to LIST.
			currentTab = RootTab.fromValue(savedInstanceState.getInt("tab"));
			currentTag = savedInstanceState.getString("tag");
		}
		if (args == null)
			args = getArguments();
		return inflater.inflate(R.layout.fragment_chat_lessons_facade, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// Relies on args holding a "User" string that ProfileFactory can parse.
		userProfile = ProfileFactory.parseProfile(args.getString("User", null));
		// Mode 7 is the same mode createChatState reports; only the first room returned is opened.
		List<ChatRoom> rooms = getProfileSession().getDataAccess().getChatRoomDao().getByUserAndId(userProfile.getUserId(), 7);
		if (!rooms.isEmpty()) {
			openLesson(rooms.get(0));
		} else {
			this.showTab(RootTab.LIST);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("args", args);
		// currentTab must be set by now, otherwise getValue throws NullPointerException.
		outState.putInt("tab", currentTab.getValue());
		outState.putString("tag", currentTag);
	}
	
	public FragmentChat resolveHost() {
		Fragment fragment = getMediaPicker();
		if (fragment instanceof FragmentChat)
			return (FragmentChat) fragment;
		return null;
	}
	
	public Fragment getMediaPicker() {
		if (currentTab == null || currentTag == null)
			return null;
		// Uses the same tag showTabWithTag committed the child under, e.g. "CHAT_LESSON" plus the
		// room's extra, or just "LIST"; null before any tab is shown.
		return getChildFragmentManager().findFragmentByTag(currentTab.toString() + currentTag);
	}
	
	@Override
	public void onChatHidden() {
		FragmentChat child = resolveHost();
		if (child != null)
			child.onChatHidden();
	}
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public String getChatTitle() {
		FragmentChat child = resolveHost();
		if (child != null)
			return child.getChatTitle();
		return "";
	}
	
	@Override
	public void onRestoreState(Bundle savedInstance) {
		FragmentChat child = resolveHost();
		if (child != null)
			child.onRestoreState(savedInstance);
	}
	
	/**
	 * The shown lesson chat's room, so the chat broadcasts of its room reach it.
	 */
	@Override
	public String getIdentifier() {
		FragmentChat child = resolveHost();
		return child != null ? child.getIdentifier() : super.getIdentifier();
	}

	/**
	 * A change of the shown lesson chat's room (a ChatUpdate bundle) is loaded as its state, with the messages after
	 * the last shown one (the pal's new ones).
	 */
	@Override
	public void onChatChanged(Bundle update) {
		// The update is copied so the caller's bundle is left unchanged; "What" is ORed with 2, so
		// a "What" of 1 becomes 3, and the direction is set to FORWARD before the copy goes to the
		// shown child.
		Bundle args = new Bundle(update);
		args.putInt("Direction", Direction.FORWARD.ordinal());
		args.putInt("What", update.getInt("What", 0) | 2);
		onRestoreState(args);
	}

	@Override
	public void onItemSelected(EventListener selectDialog) {
		FragmentChat child = resolveHost();
		if (child != null)
			child.onItemSelected(selectDialog);
	}

	@Override
	public void onPrepare() {
		FragmentChat child = resolveHost();
		if (child != null)
			child.onPrepare();
	}

	@Override
	protected void onStateChanged(boolean active) {
		
	}
	
	@Override
	public Integer getCount() {
		return null;
	}
	
	@Override
	protected void getNestedManager() {
		
	}
	
	/**
	 * The lessons' type, for the partner of the tabs' header; the sessions are the lesson chats'.
	 */
	@Override
	protected ChatContext createChatState() {
		return new ChatState(String.valueOf(10007)) {
			@Override
			public int getMode() {
				return 7;
			}
		};
	}

	/**
	 * The session is the shown lesson chat's own (this root holds none): it goes on to the host, as
	 * the other chats' sessions do.
	 */
	@Override
	public void onChatEvent(ChatBaseHost session) {
		Fragment parent = getParentFragment();
		if (parent instanceof ChatHost)
			((ChatHost) parent).onChatEvent(session);
	}

	private void showTab(final RootTab type) {
		this.showTabWithTag(type, "", null);
	}
	
	private void showTabWithTag(final RootTab type, String tag, Bundle args) {
		// Each room extra gets its own tag, so different lesson chats are kept as separate child
		// fragments.
		String mTag = type.toString() + tag;
		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = fm.findFragmentByTag(mTag);
		// An existing child with this tag is reused and the given args are ignored; only a new
		// child is built from them.
		if (fragment == null)
			fragment = createTabFragment(type, args);
		
		if (fragment instanceof HPFragment){
			((HPFragment)fragment).setSession(getSession());
		}
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.pnlContent, fragment, mTag);
		ft.attach(fragment);
		ft.commit();
		// Running the transaction at once makes the new child findable by resolveHost before
		// propagateVisibility below hands it this root's attached state.
		fm.executePendingTransactions();
		// Set only after the commit, so they describe the child just committed.
		currentTab = type;
		currentTag = tag;
		this.propagateVisibility(isAttached());
	}
	
	private Fragment createTabFragment(final RootTab type, Bundle args) {
		Fragment fragment = null;
		
		if (type == RootTab.LIST) {
			fragment = new FragmentChatLessonsList();
		} else if (type == RootTab.CHAT_LESSON) {
			fragment = FragmentChatLesson.newInstance(args);
		}
		
		return fragment;
	}

	private void openLesson(ChatRoom room) {
		// The arguments are copied so the shared bundle never gains this room's "lng"; the room's
		// extra is both "lng" and the tag suffix.
		Bundle bnd = new Bundle(args);
		String extra = room.getExtra();
		bnd.putString("lng", extra);
		showTabWithTag(RootTab.CHAT_LESSON, extra, bnd);
	}

	public FragmentChatLessonsList.LessonsListListener getLessonsListener() {
		// Built once and cached; creating a lesson opens a lesson chat with an empty tag suffix
		// and a copy of args without "lng".
		if (lessonsListener == null) {
			lessonsListener = new FragmentChatLessonsList.LessonsListListener() {
				@Override
				public void onCreateLesson() {
					showTabWithTag(RootTab.CHAT_LESSON, "", new Bundle(args));
				}
			};
		}
		return lessonsListener;
	}
	
	@Override
	public void setAttached(boolean attached) {
		super.setAttached(attached);
		propagateVisibility(attached);
	}

	private void propagateVisibility(boolean attached) {
		// The list child is a FragmentChat too, so it gets the attached state as well as a lesson
		// chat does.
		FragmentChat child = resolveHost();
		if (child != null)
			child.setAttached(attached);
		
		// The user is bound to the toolbar here only while the list is shown.
		if (currentTab == RootTab.LIST)
			bindUserToToolbar();
	}
	
	private void bindUserToToolbar() {
		ViewBinder viewBinder = this.getSettings();
		// Skipped until a view exists and the settings give a binder.
		if (viewBinder != null && rootView != null)
			viewBinder.getHolder().setProfile(this.userProfile);
	}


}
