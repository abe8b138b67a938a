/*
 * Shows the advanced options settings screen. It has switches for global requests, requests,
 * files, battery saver and sticker suggestion, a chooser for the screen shown after sign-in, a
 * phrasebook audio packs entry, and clear-cache and send-logs buttons. Views are bound and
 * configured once the view exists. loadSettings fills them from the legacy profile, settings
 * manager and preferences whenever the profile becomes ready or changes, and onPause writes them
 * back. The host is reached only through the EventListener given to onItemSelected, using event
 * codes 0 (back), 1 (busy flag around cache clearing) and 2 (phrasebook packs). confirmDialog is
 * shared by the start-screen chooser and the clear-cache alert, so only one of them can be open at
 * a time.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterFirstScreens;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.ProfilePaths;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LogSender;
import com.zenvitor.language.android.help_classes.OTFMessageHandler;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SoundPlayer;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.UserSettings;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.smiles.RecentSmiles;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.io.File;

import vc908.stickerfactory.StickersManager;

@Deprecated
public class FragmentSettingsAdvancedOptions extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
	private LayoutInflater inflater;
	/**
	 * Host callback set through onItemSelected; every outgoing event is skipped while it is null.
	 */
	private EventListener listener;
	private View backButton;
	private TextHeaderController headerCache;
	private SettingsImageHolder phrasebookPacks;
	private SwitchHolder energySaveMode;
	private SwitchHolder stickersSuggestion;
	/**
	 * Start-screen row; its tag carries the selected screen id as an Integer, which onPause copies
	 * into the profile.
	 */
	private ValueItemHolder startScreen;
	private SwitchHolder globalRequests;
	private SwitchHolder requests;
	private SwitchHolder files;
	private ButtonViewHolder clearCache;
	private ButtonViewHolder sendLogs;
	private ListView firstScreensList;
	private AdapterFirstScreens firstScreensAdapter;
	/**
	 * The single dialog this fragment currently shows, either the start-screen list or the
	 * clear-cache alert; its dismiss listener resets it to null, and while it is non-null neither
	 * dialog can be opened again.
	 */
	private DialogHolder confirmDialog;
	/**
	 * Content of the start-screen dialog; disposed and cleared when that dialog is dismissed.
	 */
	private DialogView dialogView;

	/**
	 * Builds the single-choice list once and reuses it for every opening of the start-screen
	 * dialog.
	 */
	private ListView getFirstScreensList() {
		if (firstScreensList == null) {
			firstScreensList = new ListView(getActivity());
			firstScreensList.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			firstScreensList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			firstScreensList.setAdapter(getFirstScreensAdapter());
			firstScreensList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissing runs the dialog's dismiss listener, which disposes dialogView and
					// clears both dialog fields.
					if (confirmDialog != null) {
						confirmDialog.dismiss();
					}

					AdapterFirstScreens.ScreenItem item = getFirstScreensAdapter().getScreen(position);
					// The choice is only shown in the row here; it reaches the profile when
					// onPause reads the row's tag.
					getFirstScreensAdapter().setSelectedPosition(item.getId());
					startScreen.setValue(item.getTitle());
					startScreen.setTag(item.getId());
				}
			});
		}
		return firstScreensList;
	}

	/**
	 * Uses backButton's context, so this must not run before bindViews has assigned backButton.
	 */
	public AdapterFirstScreens getFirstScreensAdapter() {
		if (firstScreensAdapter == null)
			firstScreensAdapter = new AdapterFirstScreens(backButton.getContext());
		return firstScreensAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_settingsadvancedoptions, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews has to run first because setupViews configures the holders it creates.
		bindViews();
		setupViews();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		loadSettings();
	}

	/**
	 * Pushes stored values into the switches and the start-screen row, then enables them only when
	 * online.
	 */
	private void loadSettings() {
		ProfileUpdate profile = getLegacyProfile();
		// Returns when views are not bound yet or no legacy profile exists; onItemChanged calls
		// this again once a profile arrives.
		if (phrasebookPacks == null || profile == null)
			return;

		boolean isOn = AppConfig.getInstance().getLocalSettings().getStLong();
		// When this local flag is off, the cache header and the three request and file switches
		// are hidden. They are still filled below and still saved in onPause.
		if (!isOn) {
			headerCache.setVisible(false);
			globalRequests.setVisible(false);
			requests.setVisible(false);
			files.setVisible(false);
		}

		globalRequests.setChecked(getSettingsManager().getAccountSettings().isGlobalRequests());
		requests.setChecked(profile.isRequestsEnabled());
		files.setChecked(profile.isFilesEnabled());
        // Battery saver is stored as an int, and only the value 1 counts as on.
        energySaveMode.setChecked(getProfileSession().getPreferences().getNrgsm()  == 1);
		stickersSuggestion.setChecked(getProfileRepository().isStickerSuggestionOn());

		// Mirrors the stored first screen's title into the row and its id into the tag, so onPause
		// sees an unchanged value unless the user picks another.
		AdapterFirstScreens.ScreenItem item = getFirstScreensAdapter().getScreen(profile.getFirstScreen());
		startScreen.setValue(item.getTitle());
		startScreen.setTag(item.getId());

		// Offline, every editable row is disabled so no change can be made that the server cannot
		// receive.
		setSwitchesEnabled(!ProgramAccess.getAppState().isOffline());
	}

	private void setSwitchesEnabled(boolean isEnabled) {
		globalRequests.setEnabled(isEnabled);
		requests.setEnabled(isEnabled);
		files.setEnabled(isEnabled);
        energySaveMode.setEnabled(isEnabled);
		stickersSuggestion.setEnabled(isEnabled);
		startScreen.setEnabled(isEnabled);
	}

	@Override
	public void onPause() {
		super.onPause();
		ProfileUpdate profile = getLegacyProfile();
		// Nothing is saved unless a profile exists and loadSettings or a list pick has put an
		// Integer into the start-screen tag.
		if (profile == null || !(startScreen.getTag() instanceof Integer))
			return;
		if (profile.getFirstScreen() != (Integer) startScreen.getTag())
			profile.setFirstScreen((Integer) startScreen.getTag());

		// Account settings are written on every pause. The profile fields below are set only when
		// they differ, converting the switch state to 1 or 0.
		getSettingsManager().getAccountSettings().setGlobalRequests(globalRequests.isChecked(), true);
		if (profile.isFilesEnabled() != files.isChecked())
			profile.setFilesEnabled(files.isChecked() ? 1 : 0);
		if (profile.isRequestsEnabled() != requests.isChecked())
			profile.setRequestsEnabled(requests.isChecked() ? 1 : 0);
		if (profile.isGlobalRequestsEnabled() != globalRequests.isChecked())
			profile.setGlobalRequestsEnabled(globalRequests.isChecked() ? 1 : 0);

		AppPreferences preferences = getProfileRepository();
		if (preferences != null)
			preferences.setStickerSuggestion(stickersSuggestion.isChecked() ? 1 : 0);
		
		getProfileSession().getPreferences().setNrgsm(energySaveMode.isChecked() ? 1 : 0);
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		// Wraps each row of the inflated layout in its holder; getView() is only non-null after
		// onCreateView has returned.
		backButton = getView().findViewById(R.id.btnBack);
		headerCache = new TextHeaderController(getView().findViewById(R.id.viewHeaderCache));
		globalRequests = new SwitchHolder(getView().findViewById(R.id.viewGlobalRequests));
		requests = new SwitchHolder(getView().findViewById(R.id.viewRequests));
		files = new SwitchHolder(getView().findViewById(R.id.viewFiles));
		phrasebookPacks = new SettingsImageHolder(getView().findViewById(R.id.viewPhrasebookPacks));
		energySaveMode = new SwitchHolder(getView().findViewById(R.id.viewEnergySaveMode));
		stickersSuggestion = new SwitchHolder(getView().findViewById(R.id.viewStickersSuggestion));
		startScreen = new ValueItemHolder(getView().findViewById(R.id.viewStartScreen));
		clearCache = new ButtonViewHolder(getView().findViewById(R.id.viewClearCache));
		sendLogs = new ButtonViewHolder(getView().findViewById(R.id.viewSendLogs));
	}

	private void setupViews() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.other_settings));
		backButton.setOnClickListener(this);

		globalRequests.setTitle(ProgramAccess.getContext().getResources().getString(R.string.global_requests));
		globalRequests.setSummary(ProgramAccess.getContext().getResources().getString(R.string.global_requests_summary));

		requests.setTitle(ProgramAccess.getContext().getResources().getString(R.string.requests));
		requests.setSummary(ProgramAccess.getContext().getResources().getString(R.string.requests_summary));

		headerCache.setText(ProgramAccess.getString(R.string.cache));

		files.setTitle(ProgramAccess.getContext().getResources().getString(R.string.files));
		files.setSummary(ProgramAccess.getContext().getString(R.string.files_summary));
		phrasebookPacks.applyFirstItemStyle();
		phrasebookPacks.setText(ProgramAccess.getString(R.string.download_phrasebook_audio_packs));
		phrasebookPacks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening phrasebook packs is left to the host, signalled as event 2 with no data.
				if (listener != null)
					listener.onEvent(FragmentSettingsAdvancedOptions.this, 2, null);
			}
		});

		energySaveMode.setTitle(ProgramAccess.getString(R.string.battery_saver));
		energySaveMode.setSummary(ProgramAccess.getString(R.string.save_battery_by_disabling_automatic_message_refreshing));

		stickersSuggestion.setTitle(ProgramAccess.getString(R.string.sticker_suggestion));

		startScreen.setTitle(ProgramAccess.getString(R.string.default_screen_after_signing_in));
		startScreen.setTextGravity(Gravity.RIGHT);
		startScreen.setIconResource(R.drawable.ic_common_arrow_right);
		startScreen.setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
		startScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				// Ignores the tap while any dialog is open, after the fragment has lost its
				// activity, or before the row exists.
				if(confirmDialog != null || activity == null || startScreen == null)
					return;

				Object tag = startScreen.getTag();
				// Preselects the screen currently shown in the row, so the list opens on the saved
				// choice.
				if (tag instanceof Integer) {
					getFirstScreensAdapter().setSelectedPosition((Integer) tag);
				}

				dialogView = new DialogView(activity);
				dialogView.setContent(getFirstScreensList());
				dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
				dialogView.setTitle(ProgramAccess.getString(R.string.default_screen_after_signing_in));
				// The dialog is attached to the app's current activity rather than to this
				// fragment's activity.
				confirmDialog = DialogHelper.showDialogView(ProgramAccess.getAppState().getCurrentActivity(), dialogView);
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogView.dispose();
						dialogView = null;
						confirmDialog = null;
						// Any sound still playing is stopped when the chooser closes.
						SoundPlayer.instance.stop();
					}
				});
			}
		});

		// Both action buttons start hidden; their click handlers are still wired.
		clearCache.setVisible(false);
		clearCache.setBackgroundColor(R.color.transparent);
		clearCache.setButtonBackground(R.drawable.skin_btn_violet);
		clearCache.setButtonText(ProgramAccess.getString(R.string.clear_caches));
		clearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmClearCache();
			}
		});

		sendLogs.setVisible(false);
		sendLogs.setBackgroundColor(R.color.transparent);
		sendLogs.setButtonBackground(R.drawable.skin_btn_violet);
		sendLogs.setButtonText(ProgramAccess.getString(R.string.send_logs));
		sendLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blocked app state stops log sending before it starts.
				if (ProgramAccess.getAppState().isBlocked(true))
					return;
				sendLogs();
			}
		});
	}

	private void sendLogs() {
		LogSender.sendLog(getActivity(), getProfileState());
	}

	/**
	 * Shows a yes/no alert only when no other dialog is open and a current activity exists. On
	 * yes, the host is told the screen is busy, the caches are cleared on
	 * BackgroundExecutors.pool, and the busy flag is lifted on the main thread.
	 */
	private void confirmClearCache() {
		if (confirmDialog == null) {
			final Activity activity = ProgramAccess.getAppState().getCurrentActivity();
			if (activity == null)
				return;

			confirmDialog = DialogHelper.showAlert(
					activity,
					null,
					ProgramAccess.getString(R.string.clear_caches_confirmation),
					ProgramAccess.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Event 1 with true comes before the background work starts, so the
							// host can block input while data is wiped.
							loadProfileData(true);
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									ProfileUpdate profile = getLegacyProfile();
									if (profile != null) {
										// Resets the stored server flags and persists the session.
										profile.setServerFlags(ServerFlags.FLAG_NONE);
										SessionManager.saveSession(profile);
									}

									// Marks chats as not loaded, together with the cache wipes
									// below.
									getProfileRepository().setChatsLoaded(false);

									// refresh settings
									UserSettings settings = getSettingsManager().getUserSettings();
									settings.resetSettings();
									settings.setRecentSmiles("");
									RecentSmiles.INSTANCE.clear();

									// An exception in any step of this block is logged and skips
									// the remaining deletions, while the profile and settings
									// resets above stay applied.
									try {
										ProfileSession config = getProfileSession();
										config.getChatStorage().getCache().clear();
										config.getMessageManager().clearCache();
										OTFMessageHandler.INSTANCE.clear();

										ProfilePaths paths = config.getProfilePaths();

										StoragePaths.deleteContents(paths.getAvatarCache());
										StoragePaths.deleteContents(paths.getMediaCache());
										StoragePaths.deleteContents(paths.getLogCache());
										StoragePaths.deleteContents(new File(StoragePaths.getFlagsPath()));
										StoragePaths.deleteContents(paths.getThumbCache());
										StoragePaths.deleteContents(new File(StoragePaths.getTempPath()));
										StickersManager.clearCache();
									} catch (Exception e) { AppLogger.logThrowable(e); }
									return null;
								}

								@Override
								protected void onPostExecute(Void aVoid) {
									super.onPostExecute(aVoid);
									// onPostExecute runs on the main thread, which makes it the
									// place for the follow-up event and the toast.
									onClearFinished(aVoid);
								}

								private void onClearFinished(Void aVoid) {
									loadProfileData(false);
									Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.operation_completed), Toast.LENGTH_SHORT).show();
								}
							}.executeOnExecutor(BackgroundExecutors.pool);
						}
					}, null, null, ProgramAccess.getString(R.string.no), null);
			// Clearing the field lets another dialog open after this alert closes, whichever
			// button was used.
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					confirmDialog = null;
				}
			});
		}
	}

	/**
	 * Sends event 1 with the busy flag: true before clearing and false after.
	 */
	private void loadProfileData(boolean isBlocked) {
		if (listener != null)
			listener.onEvent(this, 1, isBlocked);
	}

	@Override
	public int getListSize() {
		// Returns the advanced-options tab id from ActivityNavigationSettings.SettingsTab.
		return ActivityNavigationSettings.SettingsTab.ADVANCED_OPTIONS.getTabId();
	}

	@Override
	public void onItemChanged(Object item) {
		setProfileData((ProfileUpdate) item);

		if (confirmDialog != null)
			confirmDialog.dismiss();

		loadSettings();
	}

	@Override
	public void onClick(View v) {
		// The back button sends event 0 with no data.
		if (v.getId() == backButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 0, null);
		}
	}

	@Override
	public void onEvent(Object sender, int eventCode, Object data) {
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returns false, so key events are left to other handlers.
		return false;
	}
}
