/*
 * Chat section screen that swaps one chat tab (chats, find pals, new pals, favorites, trash) into
 * a content frame and reacts to events from the chat and favorites fragments. onSessionReady takes
 * the start tab from saved state, lets an intent "tab" extra override it, and then builds the
 * bottom menu through reload and setActiveTab. onProfileReady shows that tab, sets the menu badges
 * and runs the startup actions. showTab tells the outgoing fragment it is deselected and the
 * incoming one it is selected before it replaces it. currentTab tracks the shown tab and is used
 * by the back key, saved state and the chat tab button.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.events.TextSink;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.MenuViewBinder;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentChatV2;
import com.zenvitor.language.android.ui.fragments.FragmentFavorites;
import com.zenvitor.language.android.ui.fragments.FragmentNewPals;
import com.zenvitor.language.android.ui.fragments.FragmentTrash;
import com.zenvitor.language.android.ui.fragments.HPFragment;

@Deprecated
public class ActivityNavigationChat extends ActivityNavigationMenu implements EventListener {

	/**
	 * Fallback tab when neither saved state nor the intent names one.
	 */
	private static final ChatTab defaultTab = ChatTab.FREE_CHATS;
	private ChatTab currentTab = defaultTab;
    /**
     * Returned as the loading controller; reload sets it, so it stays null until onSessionReady
     * has run.
     */
    private ViewSelectorCallback navigationMenu;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;

		setContentView(R.layout.activity_navigation_chat);

		// Saved state is read first, so an intent "tab" extra below takes precedence over it.
		if (savedInstanceState != null) {
			currentTab = ChatTab.fromValue(savedInstanceState.getInt("tab", ChatTab.FREE_CHATS.value));
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getBoolean("launchFromNotify", false)) {
				// The flag is removed once consumed, so later reads of this intent do not trigger
				// ControlConnectionState.reset again.
				getIntent().removeExtra("launchFromNotify");
				ControlConnectionState.reset();
			}

			if (bundle.containsKey("tab")) {
				currentTab = ChatTab.fromValue(bundle.getInt("tab", ChatTab.FREE_CHATS.value));
				getIntent().removeExtra("tab");
			}
		}
		// reload must come before setActiveTab, because it looks up the tab views that
		// setActiveTab binds and attaches listeners to.
		reload();
		setActiveTab(ChatEnums.ViewRole.Chat);

    }

    @Override
    protected int getChatTabId() {
        // Returns the id of the chat button found by reload, so the base click listener sends that
        // button to onChatTabClicked instead of opening this activity again.
        return chatTab.getId();
    }

    @Override
    protected void onChatTabClicked() {
        handleBackNavigation();
    }

    @Override
	public void reload() {
        super.reload();
		// A new ProgressDialogHelper is made on each reload and serves as the loading controller.
		navigationMenu = new ProgressDialogHelper(ActivityNavigationChat.this);

	}

	private void setBadgeCountForTeacher(){
		// The teacher tab badge shows the teacher history count and the student tab badge shows
		// the history count, both read through the session's web facade.
		MenuViewBinder.instance.setBadgeCount(teacherTab, getProfileSession().getWebFacade().getWeb().countTeacherHistory());
		MenuViewBinder.instance.setBadgeCount(studentTab, getProfileSession().getWebFacade().getWeb().countHistory());
	}
	private void setSettingsBadge(int countOfMissedFlags){
		MenuViewBinder.instance.setBadgeCount(settingsTab, countOfMissedFlags);
	}

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);

		showTab(currentTab);
        // The settings badge shows how many profile flags are missing for this session.
        setSettingsBadge(ProfileFlags.countProfileMissingFlags(getProfileSession()));
        getTabsNavigator();
		setBadgeCountForTeacher();
		handleStartupActions();
    }

	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentTab != null)
			outState.putInt("tab", currentTab.value);
	}

    @Override
    public void startDataSource() {
        super.startDataSource();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes first to the current fragment if it is an ItemListener; when its onKey
		// returns true, the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getCurrentFragment();
			if (fragment instanceof ItemListener && ((ItemListener) fragment).onKey(keyCode, event))
				return true;
        }
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Looks up the tab by its enum name, the same tag showTab uses. It returns null when no tab is
     * set or the manager holds no such fragment.
     */
    private Fragment getCurrentFragment(){
        if (currentTab != null) {
            FragmentManager fm = getSupportFragmentManager();
            return fm.findFragmentByTag(currentTab.toString());
        }
        return null;
    }

    private void handleBackNavigation() {
        // Runs when the chat button is tapped. If allowed, any other tab switches back to
        // FREE_CHATS, and the chat tab itself scrolls to its first unread item.
        Fragment fragment = getCurrentFragment();

        // Only navigate when the current fragment did not handle the click itself
        boolean allowed = true;
        // A fragment that is not a TextSink leaves allowed true.
        if (fragment instanceof TextSink)
            allowed = !((TextSink) fragment).isAllowed();
        if (allowed) {
            if (currentTab != ChatTab.FREE_CHATS)
                showTab(ChatTab.FREE_CHATS);
            else {
                FragmentManager fm = getSupportFragmentManager();
                fragment = fm.findFragmentByTag(ChatTab.FREE_CHATS.toString());
                // The cast relies on the FREE_CHATS tag holding a FragmentChatV2, which
                // createFragment makes for that tab.
                if (fragment != null)
                    ((FragmentChatV2) fragment).scrollToFirstUnread();
            }
        }
    }

	private void showTab(ChatTab tab) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(tab.toString());
		// The outgoing fragment is found before currentTab changes. When the same tab is shown
		// again it is the same instance as the incoming one.
		Fragment current = currentTab == null ? null : fm.findFragmentByTag(currentTab.toString());
		if (fragment == null)
			fragment = createFragment(tab);
		if (fragment instanceof HPFragment)
			((HPFragment) fragment).setSession(getSession());
		// Deselect runs before select, so reshowing one tab leaves its fragment selected with this
		// activity as listener.
		if (current != null && current instanceof ItemListener)
			((ItemListener) current).onItemSelected(null);
		if (fragment instanceof ItemListener)
			((ItemListener) fragment).onItemSelected(this);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragment, tab.toString());
		transaction.show(fragment);
		transaction.commit();

		currentTab = tab;
	}

	private Fragment createFragment(ChatTab tab) {
		Fragment fragment = null;

		// FIND_PALS and NEW_PALS both get a FragmentNewPals, but under different tags, so each
		// keeps its own instance.
		switch (tab) {
			case FREE_CHATS:
				fragment = new FragmentChatV2();
				break;
			case FIND_PALS:
			case NEW_PALS:
				fragment = new FragmentNewPals();
				break;
            case TRASH:
                fragment = new FragmentTrash();
                break;
            case FAVORITES:
                fragment = new FragmentFavorites();
                break;
		}
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 31:
					try {
                        getCurrentFragment();
					} catch (Exception e) {
                        AppLogger.logThrowable(e);
					}
					break;
			}
		}
	}

    @Override
    public void onEvent(Object sender, int eventId, Object data) {

        // Event ids depend on the sender. From the chat fragment, 0 and 2 open find pals, 1
        // previews a profile, and 3 to 6 switch to new pals, chats, trash and favorites. From
        // favorites, 0 returns to chats and 1 previews a profile; other ids and senders are
        // ignored.
        if (sender instanceof FragmentChatV2) {
			if(eventId == 0 || eventId == 2){
				// When isBlocked(true) returns true, the find pals and profile preview events are
				// dropped.
				if(ProgramAccess.getProgramController().isBlocked(true))
					return;
				showTab(ChatTab.FIND_PALS);
			} else if (eventId == 1) {
				if(ProgramAccess.getProgramController().isBlocked(true))
					return;
				Intent intent = new Intent(this, ActivityPreviewProfile.class);
				intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
				// data must be non-null because toString is called on it. The preview gets it as
				// "User" and this class's simple name as "Tag".
				intent.putExtra("User", data.toString());
				startActivity(intent);
			} else if (eventId == 3) {
				showTab(ChatTab.NEW_PALS);
            } else if (eventId == 4) {
                showTab(ChatTab.FREE_CHATS);
            } else if (eventId == 5) {
                showTab(ChatTab.TRASH);
            } else if(eventId == 6){
                showTab(ChatTab.FAVORITES);
            }
        } else if (sender instanceof FragmentFavorites) {
            if(eventId == 0){
                showTab(ChatTab.FREE_CHATS);
			} else if (eventId == 1) {
				if(ProgramAccess.getProgramController().isBlocked(true))
					return;
				Intent intent = new Intent(this, ActivityPreviewProfile.class);
				intent.putExtra("Tag", ActivityNavigationChat.class.getSimpleName());
				intent.putExtra("User", data.toString());
				startActivity(intent);
            }
        }
    }

	@Override
    protected Timer2 createDataSource() {
		return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}

	@Override
	protected ViewSelectorCallback getLoadingController() {
		return navigationMenu;
	}


	/**
	 * Sets the extra that onSessionReady reads to choose the opening tab and then removes.
	 */
	public static void putTab(Intent intent, ChatTab tab) {
		intent.putExtra("tab", tab.value);
	}

	public static void putFindPalsTab(Intent intent, boolean addStudent) {
		putTab(intent, ChatTab.FIND_PALS);
	}

    private void getTabsNavigator() {
	}

	/**
	 * Int codes stored in the intent and saved state. fromValue throws IllegalArgumentException
	 * for a code with no tab, such as 5.
	 */
	public enum ChatTab {
		FREE_CHATS(0), FIND_PALS(1), NEW_PALS(2), FAVORITES(3), TRASH(4);

		public final int value;

		ChatTab(int value) {
			this.value = value;
		}

		public static ChatTab fromValue(int value) {
			ChatTab direction = null;
			for (ChatTab candidate : ChatTab.values())
				if (candidate.value == value) {
					direction = candidate;
					break;
				}

			if (direction == null)
				throw new IllegalArgumentException("EPlayDirection - fromInt");

			return direction;
		}
	}
}
