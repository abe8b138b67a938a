/*
 * Hosts the settings section of the navigation menu, showing one settings fragment at a time in
 * the content frame and switching between them in response to events the fragments send back.
 * onProfileReady restores the tab and cached profile, connects the connection-state panel and
 * shows the current tab; showTab then finds or creates the tab's fragment by tag, hands it the
 * session and profile, and swaps it in. Edits live in a shared profile cache that is pushed to
 * SessionManager either directly from the edit-profile screen or by syncProfileIfNeeded when the
 * activity stops. Static flags coordinate with other instances across restarts and overlay
 * screens.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.MenuViewBinder;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.intents.PreferenceRootIntent;
import com.zenvitor.language.android.payload.Payload;
import com.zenvitor.language.android.rest.request.EmailRequest;
import com.zenvitor.language.android.rest.request.HashChangeRequest;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse;
import com.zenvitor.language.android.rest.response.ObjectResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.CentralCallback;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentLicenseAgreement;
import com.zenvitor.language.android.ui.fragments.FragmentPhrasebooksAudio;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsAbout;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsAccountManagement2;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsAdvancedOptions;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsChangePassword;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsChat;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsEditProfile;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsLanguages;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsNew;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsNotifications;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsProfile;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsSocialLinks;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsTrustAndConfirmation;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsTutorials;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsVoip;
import com.zenvitor.language.android.ui.fragments.FragmentTestConnectionSettings;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.moment.UserRole;

@Deprecated
public class ActivityNavigationSettings extends ActivityNavigationMenu implements EventListener, ControlConnectionState.ConnectionListener {
	/**
	 * Tab shown when no saved or requested tab exists; the chat and tutorials screens also return
	 * here on type 0.
	 */
	private static final ActivityNavigationSettings.SettingsTab defaultTab = ActivityNavigationSettings.SettingsTab.NEW_SETTINGS;
	/**
	 * Static so the instance that calls restartWithLanguages can see it in its own onStop and skip
	 * the profile sync there; onStop and onDestroy both clear it.
	 */
	private static boolean restarting;
	/**
	 * Static and shared by every instance; while true, syncProfileIfNeeded does nothing, so an
	 * overlay screen or a running profile update is not overwritten by a save from onStop.
	 */
	private static boolean overlayShown;
	private ProgressDialogHelper dialogController;
	private ControlConnectionState connectionState;
	private View inputNavigationPanel;
	private View contentPanel;
	/**
	 * Kept in sync with the fragment tag in the content frame, since getCurrentFragment looks the
	 * fragment up by this constant's name.
	 */
	private ActivityNavigationSettings.SettingsTab currentTab = defaultTab;
	/**
	 * Set in onDestroy so that a showTab arriving late, for example from an async callback, does
	 * not commit a fragment transaction on a destroyed activity.
	 */
	private boolean destroyed;
	/**
	 * When true, the next onProfileReady reloads the profile cache once and clears the flag; saved
	 * and restored across recreation.
	 */
	private boolean reloadProfile;

	@Override
	protected int getChatTabId() {
		// settingsTab is inherited from the menu base class; the settings section reports its tab
		// view's id as the chat tab.
		return settingsTab.getId();
	}

	@Override
	protected void onChatTabClicked() {
		showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
	}

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		// Skips view setup once the activity is finishing; otherwise reload() must find
		// connectionState before setupSettingsMenu and onProfileReady use it.
		if (isFinishing())
			return;
		setContentView(R.layout.activity_navigation_settings);
		reload();
		setupSettingsMenu();
	}

	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		// Extras written by restartWithLanguages are read first, so the requested tab and profile
		// JSON apply before showTab runs; each key is removed once applied so later calls do not
		// reapply stale values.
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if (extras.containsKey("currentTab")) {
				currentTab = ActivityNavigationSettings.SettingsTab.fromTabId(extras.getInt("currentTab"));
				getIntent().removeExtra("currentTab");
			}
			if(extras.containsKey("currentProfile")) {
				getProfileCache().mergeFromJsonString(extras.getString("currentProfile"));
				getIntent().removeExtra("currentProfile");
			}
		}
		if (reloadProfile) {
			reloadProfile = false;
			loadProfileCache(true);
		}
		// Reconnects here because onPause detaches the panel; the overlay flag is cleared so
		// syncProfileIfNeeded works again after returning from an overlay screen.
		connectionState.connect(getProfileSession());
		setOverlayShown(false);
		showTab(currentTab);
		bindProfileCounters();
		emptyHook();
		refreshProfileInfo();
		ProfileCompletionDialogs.showFullProfilePrompt(this,getProfileSession());
		showInviteIfRequested(extras);
	}

	private void showInviteIfRequested(final Bundle extras) {
		if (extras != null && extras.getBoolean("showInvite")) {
			// Delayed by 50 ms so the fragment transaction committed by showTab has been applied
			// before the fragment is looked up by tag; the extra is removed so the share action
			// fires only once.
			contentPanel.postDelayed(new Runnable() {
				@Override
				public void run() {
					getIntent().removeExtra("showInvite");
					Fragment fragment = getCurrentFragment();
					if (fragment instanceof ItemListener) {
						// Only the NEW_SETTINGS fragment receives the share trigger; on any other
						// tab the request is dropped.
						int tabId = currentTab.getTabId();
						if (tabId == ActivityNavigationSettings.SettingsTab.NEW_SETTINGS.getTabId()) {
							((FragmentSettingsNew) fragment).triggerShareClick();
						}
					}
				}
			}, 50);
		}
	}

	private void refreshProfileInfo() {
		// The settings tab badge shows how many profile fields are still missing, so every path
		// that may change the profile calls this again.
		int incompleteProfileFields = ProfileFlags.countProfileMissingFlags(getProfileSession());
		MenuViewBinder.instance.setBadgeCount(settingsTab, incompleteProfileFields);
	}

	public void setOverlayShown(boolean value) {
		overlayShown = value;
	}

	/**
	 * Returns the shared overlay flag, which syncProfileIfNeeded checks to skip saving.
	 */
	public boolean onSettings() {
		return overlayShown;
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionState.detach();
	}

	public void getTabsNavigator() {
		// Only arms reloadProfile, so the profile cache is reloaded at the next onProfileReady
		// instead of right away.
		reloadProfile = true;
	}


	@Override
	protected void onStop() {
		super.onStop();
		// A stop caused by restartWithLanguages skips the sync because the cache has just been
		// serialized into the restart intent.
		if (restarting) {
			restarting = false;
			return;
		}
		syncProfileIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		restarting = false;
	}

	public void syncProfileIfNeeded() {
		// Saves nothing while the program session is active, without a profile session, or while
		// an overlay screen is shown.
		if (ProgramAccess.getProgramController().isSessionActive() || getProfileSession() == null || onSettings())
			return;
		try {
			final ProfileUpdate profileUpdate = getProfileCache();
			if (profileUpdate == null || !profileUpdate.hasChanges())
				return;
			// When the payload has a pending update, it is applied to the cache and the result
			// saved on the background pool; otherwise changes are saved directly on the calling
			// thread. Any exception is logged and the save is dropped.
			final Payload payload = (Payload) getProfileExtras().getPayload(1);
			if (payload.hasPendingUpdate()) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						payload.updateIfNeeded(true, profileUpdate);
						// The change check runs again because updateIfNeeded may have left nothing
						// to save.
						if (profileUpdate.hasChanges())
							SessionManager.saveSession(profileUpdate);
					}
				};
				BackgroundExecutors.pool.execute(r);
			} else if (profileUpdate.hasChanges())
				SessionManager.saveSession(profileUpdate);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private void bindProfileCounters() {
		// Teacher and student tabs show badge counts taken from the teacher and student history
		// counts.
		MenuViewBinder.instance.setBadgeCount(teacherTab, getProfileSession().getWebFacade().getWeb().countTeacherHistory());
		MenuViewBinder.instance.setBadgeCount(studentTab, getProfileSession().getWebFacade().getWeb().countHistory());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the tab by numeric id, which onRestoreInstanceState maps back through fromTabId;
		// the profile cache is stored as JSON and merged back on restore.
		outState.putBoolean("reloadProfileByResume", reloadProfile);
		outState.putInt("currentTab", currentTab.getTabId());
		outState.putString("currentProfile", getProfileCache().toJsonString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// getInt yields 0 when the key is missing, which maps to NEW_SETTINGS.
		currentTab = ActivityNavigationSettings.SettingsTab.fromTabId(savedInstanceState.getInt("currentTab"));
		getProfileCache().mergeFromJsonString(savedInstanceState.getString("currentProfile"));
		reloadProfile = savedInstanceState.getBoolean("reloadProfileByResume");
	}

	@Override
	protected void reload()
	{
		super.reload();
		contentPanel = findViewById(R.id.pnlContent);
		inputNavigationPanel = findViewById(R.id.pnlInputNavigation);
		// The cast requires the pnlStates view in the layout to be a ControlConnectionState.
		connectionState = (ControlConnectionState)findViewById(R.id.pnlStates);
	}

	private void setInputNavigationVisible(boolean visible) {
		inputNavigationPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The cast assumes the content panel sits in a RelativeLayout; when the input navigation
		// panel is visible, the bottom margin becomes the badge_show_indent_negative dimension,
		// and it is zero when the panel is hidden.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentPanel.getLayoutParams();
		layoutParams.setMargins(0,0,0,visible ? ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.badge_show_indent_negative) : 0);
		contentPanel.requestLayout();
	}

	private void setupSettingsMenu() {
		super.setActiveTab(ChatEnums.ViewRole.Settings);
		// Retry and reconnect clicks from the connection panel reach onRetryClick and onReconnect
		// on this activity.
		connectionState.setListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes first to the current fragment if it is an ItemListener; if it does not consume
		// the key, back from NEW_SETTINGS switches to the student tab, and back from any other tab
		// returns to NEW_SETTINGS. Only a consumed key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null && fragment instanceof ItemListener) {
				ItemListener listener = (ItemListener)fragment;
				if (listener.onKey(keyCode, event))
					return true;
			}

			if (currentTab == ActivityNavigationSettings.SettingsTab.NEW_SETTINGS) {
				studentTab.performClick();
				return false;
			}
			showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
		}
		return false;
	}

	private Fragment getCurrentFragment() {
		// Fragments are tagged with the enum constant's name, for example "PROFILE", by showTab.
		return getSupportFragmentManager().findFragmentByTag(currentTab.toString());
	}

	/**
	 * Tab ids are the values stored in bundles and intents; id 7 is not used by any constant.
	 */
	public enum SettingsTab {
		NEW_SETTINGS(0),
		LICENSE_AGREEMENT(1),
		TEST_CONNECTION(2),
		PROFILE(3),
		SOCIAL_LINKS(4),
		NOTIFICATIONS(5),
		CHANGE_PASSWORD(6),
		EDIT_PROFILE(8),
		ABOUT(9),
		ADVANCED_OPTIONS(10),
		ACCOUNT_MANAGEMENT(11),
		LANGUAGES(12),
		CHAT_SETTINGS(13),
		ARCHIVED_AND_IGNORED_LISTS(14),
		VOIP(15),
		TRUST_AND_CONFIRMATION(16),
		DOWNLOAD_PHRASEBOOKS(17),
		TUTORIALS(18);

		private final int tabId;

		public int getTabId() {
			return tabId;
		}

		SettingsTab(int id) {
			tabId = id;
		}

		/**
		 * Linear search over the constants; an unknown id such as 7 throws
		 * IllegalArgumentException, and a null argument throws NullPointerException when unboxed
		 * for the comparison.
		 */
		public static ActivityNavigationSettings.SettingsTab fromTabId(final Integer tabId) {
			ActivityNavigationSettings.SettingsTab resultTab = null;
			for (ActivityNavigationSettings.SettingsTab tab : ActivityNavigationSettings.SettingsTab.values()) {
				if (tab.getTabId() == tabId) {
					resultTab = tab;
					break;
				}
			}
			if (resultTab == null)
				throw new IllegalArgumentException("ENavigationSettingsTabs - fromInt");
			return resultTab;
		}
	}

	/**
	 * Decides which tabs may open while the program session is active; the default branch lets
	 * DOWNLOAD_PHRASEBOOKS, TRUST_AND_CONFIRMATION and TUTORIALS through.
	 */
	private boolean isTabAvailable(ActivityNavigationSettings.SettingsTab tab) {
		switch (tab) {
			case NEW_SETTINGS:
			case PROFILE:
			case LICENSE_AGREEMENT:
			case ABOUT:
				return true;
			case TEST_CONNECTION:
			case SOCIAL_LINKS:
			case NOTIFICATIONS:
			case CHANGE_PASSWORD:
			case EDIT_PROFILE:
			case ADVANCED_OPTIONS:
			case LANGUAGES:
			case CHAT_SETTINGS:
			case ARCHIVED_AND_IGNORED_LISTS:
			case VOIP:
			case ACCOUNT_MANAGEMENT:
				return false;
			default:
				return true;
		}
	}

	private void showTab(ActivityNavigationSettings.SettingsTab newTab) {
		if (isFinishing() || destroyed)
			return;
		// During an active program session a blocked tab is not shown; isBlocked(true) is called
		// instead and the current tab stays.
		if (ProgramAccess.getProgramController().isSessionActive() && !isTabAvailable(newTab))
		{
			ProgramAccess.getProgramController().isBlocked(true);
			return;
		}
		ProfileUpdate profile = getProfileCache();
		if (profile == null)
			return;
		FragmentManager fm = getSupportFragmentManager();
		// Reuses a fragment still held by the manager under the tab's tag before creating a new
		// one, so its state carries over.
		Fragment newTabFragment = fm.findFragmentByTag(newTab.toString());
		Fragment currentTabFragment = currentTab == null ? null : fm.findFragmentByTag(currentTab.toString());
		if (newTabFragment == null)
			newTabFragment = createTabFragment(newTab);
		if (newTabFragment instanceof HPFragment)
				((HPFragment)newTabFragment).setSession(getSession());

		// The outgoing fragment is told it was deselected by passing null, then the incoming one
		// receives this activity as its listener and the current profile cache before the
		// transaction replaces it.
		if (currentTabFragment != null && currentTabFragment instanceof ItemListener)
			((ItemListener)currentTabFragment).onItemSelected(null);
		if (newTabFragment instanceof ItemListener) {
			ItemListener il = (ItemListener)newTabFragment;
			il.onItemSelected(this);
			il.onItemChanged(profile);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, newTabFragment, newTab.toString());
		ft.attach(newTabFragment);
		ft.commit();
		// currentTab changes only after commit, so the outgoing fragment above is still looked up
		// under the old tag.
		currentTab = newTab;
		// The edit-profile screen hides the input navigation panel and drops the content margin to
		// zero; every other tab shows it.
		setInputNavigationVisible(currentTab == ActivityNavigationSettings.SettingsTab.EDIT_PROFILE ? false : true);
		refreshProfileInfo();
	}

	/**
	 * Each of the 18 constants has a case, so the null default is not reached for the current
	 * enum.
	 */
	private Fragment createTabFragment(ActivityNavigationSettings.SettingsTab tab) {
		switch (tab) {
			case PROFILE:
				return new FragmentSettingsProfile();
			case LICENSE_AGREEMENT:
				return new FragmentLicenseAgreement();
			case TEST_CONNECTION:
				return new FragmentTestConnectionSettings();
			case NEW_SETTINGS:
				return new FragmentSettingsNew();
			case SOCIAL_LINKS:
				return new FragmentSettingsSocialLinks();
			case NOTIFICATIONS:
				return new FragmentSettingsNotifications();
			case CHANGE_PASSWORD:
				return new FragmentSettingsChangePassword();
			case EDIT_PROFILE:
				return new FragmentSettingsEditProfile();
			case ADVANCED_OPTIONS:
				return new FragmentSettingsAdvancedOptions();
			case ABOUT:
				return new FragmentSettingsAbout();
			case LANGUAGES:
				return new FragmentSettingsLanguages();
			case CHAT_SETTINGS:
				return new FragmentSettingsChat();
			case ACCOUNT_MANAGEMENT:
				return new FragmentSettingsAccountManagement2();
			case ARCHIVED_AND_IGNORED_LISTS:
				// shares the VoIP screen
			case VOIP:
				return new FragmentSettingsVoip();
			case TRUST_AND_CONFIRMATION:
				return new FragmentSettingsTrustAndConfirmation();
			case DOWNLOAD_PHRASEBOOKS:
				return new FragmentPhrasebooksAudio();
			case TUTORIALS:
				return new FragmentSettingsTutorials();
			default:
				return null;
		}
	}

	@Override
	public void onEvent(Object sender, int type, Object data) {
		if (sender instanceof FragmentLicenseAgreement) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.ABOUT);

		} else if (sender instanceof FragmentSettingsChangePassword) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT);
			else if (type == 1)
				changePassword((HashChangeRequest) data);

		} else if (sender instanceof FragmentSettingsLanguages) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
			else if (type == 1)
				restartWithLanguages();
			else if (type == 2)
				setLoading((Boolean)data);
		} else if (sender instanceof FragmentSettingsAccountManagement2) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
			else if (type == 1)
				showTab(ActivityNavigationSettings.SettingsTab.CHANGE_PASSWORD);
			else if (type == 2)
				showTab(ActivityNavigationSettings.SettingsTab.TRUST_AND_CONFIRMATION);
			else if (type == 3)
				setLoading((Boolean)data);
			else if (type == 4)
				refreshProfileInfo();
		} else if (sender instanceof FragmentSettingsTrustAndConfirmation) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT);
			else if (type == 3)
				setLoading((Boolean)data);
			else if (type == 1)
				sendVerificationEmail();
			else if (type == 2)
				refreshProfileInfo();
		} else if (sender instanceof FragmentSettingsAbout) {
			if (type == 1)
				showTab(ActivityNavigationSettings.SettingsTab.LICENSE_AGREEMENT);
			else if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
			else if (type == 2)
				showTab(ActivityNavigationSettings.SettingsTab.TEST_CONNECTION);
			else if (type == 3)
				openTutorial("Getting_help");
			else if (type == 4)
				openLegalPage(getLegalInfo().getTermOfUse(), "Terms Of Use Opened", ProgramAccess.getString(R.string.terms_of_service));
			else if (type == 5)
				openLegalPage(getLegalInfo().getPrivacyPolicy(), "Privacy Policy Opened", ProgramAccess.getString(R.string.privacy_policy));

		} else if (sender instanceof FragmentTestConnectionSettings) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.ABOUT);

		} else if (sender instanceof FragmentSettingsNew) {
			if (type == 1) {
				// The profile tab opens only when no completion prompt was shown and the profile
				// type is 1.
				if (!ProfileCompletionDialogs.showCompleteProfileFromSource(this, getProfileSession(), 3)) {
					ProfileInfo info = getProfileSession().getInfo();
					if (info != null && info.getProfileType() == 1)
						showTab(ActivityNavigationSettings.SettingsTab.PROFILE);
				}
			} else if(type == 5)
				showTab(ActivityNavigationSettings.SettingsTab.LANGUAGES);
            else if(type == 2)
                promptPasswordForEdit();
			else if(type == 3)
				showTab(ActivityNavigationSettings.SettingsTab.SOCIAL_LINKS);
			else if(type == 4)
				showTab(ActivityNavigationSettings.SettingsTab.NOTIFICATIONS);
			else if(type == 9)
				showTab(ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT);
			else if(type == 12) {
				// Marks feature bit 8 as seen before opening the VoIP screen, which may lower the
				// settings badge.
				addProfileFlags(8);
				showTab(ActivityNavigationSettings.SettingsTab.VOIP);
			} else if(type == 8)
				showTab(ActivityNavigationSettings.SettingsTab.ADVANCED_OPTIONS);
			else if(type == 6) {
				DialogHelper.showAlert(this, null, ProgramAccess.getString(R.string.logout_confirmation),
						getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						}, null,
						null, getResources().getString(R.string.no), null);
			} else if(type == 7)
				showTab(ActivityNavigationSettings.SettingsTab.ABOUT);
			else if(type == 14) {
				// The chat settings screen is skipped when the program controller reports it is
				// blocked.
				if (ProgramAccess.getProgramController().isBlocked(true))
					return;
				addProfileFlags(FeatureFlags.hasFlag64() ? 1 : 513);
				showTab(ActivityNavigationSettings.SettingsTab.CHAT_SETTINGS);
			}  else if(type == 13)
				Toast.makeText(ProgramAccess.getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
		} else if (sender instanceof FragmentSettingsVoip) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);

		} else if (sender instanceof FragmentSettingsProfile) {
			if(type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
			else if (type == 1) {
				if (ProgramAccess.getProgramController().isBlocked(true))
					return;
				showTab(ActivityNavigationSettings.SettingsTab.EDIT_PROFILE);
			}
			else if(type == 2)
				showTab(ActivityNavigationSettings.SettingsTab.ACCOUNT_MANAGEMENT);
			else if(type == 3)
				setLoading((Boolean)data);
			else if(type == 5) {
				startActivity(ActivityMomentsUser.createIntent(this, getProfileKey(), getProfileRole(), ActivityMomentsUser.MomentsUserPage.FOLLOWS));
				overridePendingTransition(-1, -1);
			}
			else if(type == 6) {
				startActivity(ActivityMomentsUser.createIntent(this, getProfileKey(), getProfileRole(), ActivityMomentsUser.MomentsUserPage.FANS));
				overridePendingTransition(-1, -1);
			}
			else if(type == 8) {
				startActivity(ActivityMomentsUser.createIntent(this, getProfileKey(), getProfileRole(), ActivityMomentsUser.MomentsUserPage.EQ,
						UserRole.STUDENT, ContentType.Question));
				overridePendingTransition(-1, -1);

			}
			else if(type == 7) {
				startActivity(ActivityMomentsUser.createIntent(this, getProfileKey(), getProfileRole(), ActivityMomentsUser.MomentsUserPage.EQ,
						UserRole.TEACHER, ContentType.Exercise));
				overridePendingTransition(-1, -1);

			}
		} else if (sender instanceof FragmentSettingsSocialLinks) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);

		} else if (sender instanceof FragmentSettingsNotifications) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);

		} else if (sender instanceof FragmentSettingsEditProfile) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.PROFILE);
			else if (type == 1) {
				Boolean isLoading = (Boolean) data;
				// The white translucent loading style is chosen only when loading starts, before
				// the loader is shown.
				if (isLoading) getLoadingController().select(R.style.dialogBackWhiteTransparency);
				setLoading(isLoading);
			} else if (type == 2) {
				final ProfileUpdate profileUpdate = (ProfileUpdate)data;
				// Only a changed profile is sent; unchanged edits just return to PROFILE.
				if (profileUpdate.hasChanges()) {
					setLoading(true);
					// The overlay flag keeps syncProfileIfNeeded from saving the same cache while
					// the update runs on the background pool.
					setOverlayShown(true);
					(new AsyncTask<ProfileUpdate, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(ProfileUpdate... params) {
							try {
								// An exception is logged and reported as false, so onPostExecute
								// shows the error toast and stays on the edit screen.
								return SessionManager.updateSession(params[0]);
							}catch (Exception e) {
								AppLogger.logThrowable(e);
								return false;
							}
						}

						@Override
						protected void onPostExecute(Boolean isSucces) {
							super.onPostExecute(isSucces);
							setLoading(false);
							setOverlayShown(false);
							if (!Boolean.TRUE.equals(isSucces)) {
								Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
								return;
							}
							// On success the cache is reloaded before PROFILE is shown, so the
							// profile screen receives the saved values.
							loadProfileCache(true);
							showTab(ActivityNavigationSettings.SettingsTab.PROFILE);
						}
					}).executeOnExecutor(BackgroundExecutors.pool, profileUpdate);
				} else
					showTab(ActivityNavigationSettings.SettingsTab.PROFILE);
			}
		} else if (sender instanceof FragmentSettingsAdvancedOptions) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.NEW_SETTINGS);
			else if (type == 1)
				setLoading((Boolean)data);
			else if (type == 2)
				showTab(ActivityNavigationSettings.SettingsTab.DOWNLOAD_PHRASEBOOKS);
		} else if (sender instanceof FragmentSettingsChat) {
			if (type == 0)
				showTab(defaultTab);
			else if (type == 1)
				showTab(ActivityNavigationSettings.SettingsTab.ARCHIVED_AND_IGNORED_LISTS);

		} else if (sender instanceof FragmentPhrasebooksAudio) {
			if (type == 0)
				showTab(ActivityNavigationSettings.SettingsTab.ADVANCED_OPTIONS);

		} else if (sender instanceof FragmentSettingsTutorials) {
			if (type == 0)
				showTab(defaultTab);
		}
	}

	/**
	 * Legal links come from the server provider's backend settings rather than local resources.
	 */
	private LinkVariablesManager.LinkVariables.LinkUrls getLegalInfo() {
		return com.zenvitor.language.android.servers.ServerRegistry.getProvider().getBeSettings().getLinks();
	}

	private void openLegalPage(String url, String requestView, String title) {
		// The page opens in the login browser in the language resolved from the profile session.
		BrowserIntent.openLoginBrowser(url, requestView, title, this, LanguageHelper.resolveLanguage((ProfileContext)getProfileSession()));
	}

	private void sendVerificationEmail() {
		// The cached profile is captured before the dialog, so its email address is the one sent
		// when the user confirms.
		final ProfileUpdate profile = getProfileCache();
		if (profile == null)
			return;
		DialogHelper.showAlert(this, null, ProgramAccess.getString(R.string.verify_email),
				getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getLoadingController().select(R.style.dialogBackWhiteTransparency);
						setLoading(true);
						try {
							SessionManager.fetchStatus(new EmailRequest(getProfileSession().getAppContext(), profile.getEmail()), new CentralCallback() {
								@Override
								public void onUserList(ErrorCodeResponse response) {
									setLoading(false);
									// A null response and a failed response that showError does
									// not handle both end in the same support toast; loading is
									// cleared in every case first.
									if (response != null)
										if (response.getError().isSuccess())
											DialogHelper.showAlert(ActivityNavigationSettings.this, null,
													ProgramAccess.getString(R.string.instructionsverify_email_sent_to_your_email),
													getResources().getString(R.string.ok), null,
													null, null, null, null);
										else {
											if (response.showError(ActivityNavigationSettings.this))
												return;
											Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
										}
									else
										Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							AppLogger.logThrowable(e);
							setLoading(false);
						}
					}
				}, null,
				null, getResources().getString(R.string.no), null);
	}

	/**
	 * Sets the given bits in the profile's seen features only if any are still unset; for example
	 * seen = 1 and flags = 513 gives 1 & 513 = 1, not 513, so seen becomes 513 and the badge is
	 * refreshed, while a second call finds all bits set and does nothing.
	 */
	private void addProfileFlags(int flags) {
		if (getProfileSession() == null)
			return;
		try {
			ProfileUpdate profileUpdate = getProfileCache();
			if (profileUpdate != null && ((profileUpdate.getSeenFeatures()&flags) != flags)) {
				profileUpdate.setSeenFeatures(profileUpdate.getSeenFeatures() | flags);
				refreshProfileInfo();
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private void changePassword(final HashChangeRequest request) {
		setLoading(true);
		try {
			// The result comes through onGroupResponse; error code 1 means the current password
			// did not match, any other failure or a null response offers Try again, which calls
			// changePassword with the same request.
			SessionManager.fetchUserInfo(request, new CentralCallback() {
				@Override
				public void onGroupResponse(ObjectResponse response) {
					ActivityNavigationSettings.this.setLoading(false);
					// Dialogs go to the program's current activity, which may not be this one;
					// when there is none, only loading is cleared.
					Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
					if (activity == null)
						return;
					if (response == null || (!response.getError().isSuccess() && response.getError().getCode() != 1)) {
						DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.error_change_password),
								getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										changePassword(request);
									}
								}, null,
								null, getResources().getString(R.string.cancel), null);
					} else if (response.getError().isSuccess()) {
						DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.change_successful),
								ProgramAccess.getString(R.string.about_password_change_successful),
								getResources().getString(R.string.ok), null,
								null, null, null, null);
					} else if (response.getError().getCode() == 1) {
						DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.change_unsuccessful),
								ProgramAccess.getString(R.string.the_password_you_entered_does_not_match_our_records),
								getResources().getString(R.string.ok),
								null, null, null, null, null);
					}
				}
			});
		} catch (Exception e) {
			setLoading(false);
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Restarts this activity on the languages tab so the new language applies; the profile cache
	 * rides along as JSON in the intent and onProfileReady merges it back.
	 */
	private void restartWithLanguages() {
		restarting = true;
		Intent intent = getIntent();
		intent.putExtra("currentTab", SettingsTab.LANGUAGES.getTabId());
		intent.putExtra("currentProfile", getProfileCache().toJsonString());
		// CLEAR_TASK clears the task before the activity starts, and restarting makes the
		// finishing instance skip its profile sync in onStop.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		startActivity(intent);
		overridePendingTransition(-1, -1);
	}

	private void openTutorial(String tutorialId) {
		// Opening is skipped when the program controller reports it is blocked; the tutorial is
		// started from the current activity in the in-app browser, with the tutorial id as its
		// reference name.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity != null) {
			BrowserIntent i = new BrowserIntent(activity);
			i.setOpenExternal(false);
			i.setShowType(BrowserIntent.ShowType.TUTORIAL);
			i.setHeaderText(ProgramAccess.getString(R.string.tutorials));
			i.setShowBackButton(true);
			i.setReferenceName(tutorialId);
			activity.startActivity(i.getIntent());
		}
	}

	private void logout() {
		// Shows the solid white loading style; the session is reset only when one exists, and
		// failures are only logged.
		getLoadingController().select(R.style.dialogBackWhite);
		try {
			ProfileSession profile = getProfileSession();
			if (profile != null)
				SessionManager.resetSession();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	@Override
	public void onRetryClick() {
		startDataSource();
	}

	@Override
	public void onReconnect() {
		startDataSource();
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		try {
			// When loading ends, showing the current tab again passes the fresh profile cache back
			// to its fragment.
			if (!isLoading && currentTab != null)
				showTab(currentTab);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	@Override
	protected ViewSelectorCallback getLoadingController() {
		// Created once on first use and reused for the rest of the activity's life.
		if (dialogController == null)
			dialogController = new ProgressDialogHelper(this);
		return dialogController;
	}
    
    private void promptPasswordForEdit(){
        final EditText input = new EditText(ProgramAccess.getContext());
        // The password field accepts digits only and masks them; the dialog cannot be dismissed by
        // tapping outside it.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setBackgroundResource(R.drawable.skin_back_input_text);
        input.setTextColor(ProgramAccess.getColor(R.color.lrp_black1));

        int padding = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_text_padding);
        input.setPadding(padding,padding,padding,padding);
        DialogHelper.showViewDialog(this, input,
                ProgramAccess.getString(R.string.input_password),
                ProgramAccess.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String passwordValue = SessionManager.getServerUrl();
                        // The secondary screen opens only when the typed text exactly equals the
                        // non-empty value from SessionManager.getServerUrl(); any other input just
                        // closes the dialog.
                        if(!TextUtils.isEmpty(passwordValue) && input.getText().toString().compareTo(passwordValue)==0){
                            openSecondaryScreen();
                        }
                    }
                },
                ProgramAccess.getString(R.string.cancel),
                null).setCancelable(false);
    }

	private void openSecondaryScreen(){
		// The overlay flag stops syncProfileIfNeeded while the preference screen edits the profile
		// cache handed to it here.
		setOverlayShown(true);
		PreferenceRootIntent i = new PreferenceRootIntent(this);
		i.setInitiator(ActivityNavigationSettings.class.getSimpleName());
		i.setProfileEditor(getProfileCache());
		startActivity(i.getIntent());
	}

	@Override
	protected Timer2 createDataSource() {
		// The data source combines elapsed-time and server-time timers, both built on the current
		// profile session.
		return new CompositeTimer(getProfileSession(),
				new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
	}

	private void emptyHook() {}
}
