/*
 * Shows the "other settings" screen: cache switches, a phrasebook audio packs entry, battery
 * saver, sticker suggestion, a start-screen picker, and buttons that clear caches and send logs.
 * After the view is created, bindViews wraps each layout row in a holder, and setupViews gives
 * each row its text and listeners. When the profile session is ready, refreshSettings copies
 * stored values from the host's ProfileUpdate and the app preferences into the rows. Edits live
 * only in the holders until onPause writes them back and asks the host to save. The start-screen
 * picker and the clear-cache prompt share one dialog field, so only one of them can be open at a
 * time.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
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

import java.io.File;

import vc908.stickerfactory.StickersManager;

public class FragmentSettingsOtherOptions extends HPFragment implements View.OnClickListener {

    /**
     * Contract the host must meet; getCallbackTarget is cast to it, and every use returns early
     * when no target is attached.
     */
    public interface OptionsHost extends FragmentCallbacks {
        ProfileUpdate getProfile();

        void openPhrasebookPacks();

        /**
         * Called last in onPause, after every edited field has been written into the object
         * returned by getProfile.
         */
        void saveProfile();
    }

    /**
     * Kept from onCreateView; nothing else in this class reads it.
     */
    private LayoutInflater inflater;

    // views
    private View backButton;
    /**
     * Header of the cache section; it is hidden along with its three switches when global requests
     * are disabled in local settings.
     */
    private TextHeaderController cacheHeader;
    private SwitchHolder globalRequests;
    private SwitchHolder requests;
    private SwitchHolder files;
    private SettingsImageHolder phrasebookPacks;
    private SwitchHolder energySaveMode;
    private SwitchHolder stickersSuggestion;
    /**
     * Its data slot holds the chosen screen id as an Integer, which onPause reads back as the
     * start screen to store.
     */
    private ValueItemHolder startScreen;
    private ButtonViewHolder clearCache;
    private ButtonViewHolder sendLogs;

    // first screen
    private ListView listView;
    private AdapterFirstScreens adapter;
    /**
     * Currently open dialog, either the start-screen picker or the clear-cache confirmation. Each
     * dismiss listener sets it back to null, and both openers refuse to show another dialog while
     * it is non-null.
     */
    private DialogHolder dialog;
    /**
     * Exists only while the start-screen picker is showing; it is released and nulled on dismiss.
     */
    private DialogView dialogView;

    /**
     * Builds the picker list once and reuses it every time the dialog opens, so its adapter and
     * click listener are attached only on first use.
     */
    private ListView getListView() {
        if (listView == null) {
            listView = new ListView(getActivity());
            listView.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(getAdapter());
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first fires the dismiss listener set when the picker opened,
                    // which clears dialog and dialogView before the new choice is recorded.
                    if (dialog != null)
                        dialog.dismiss();

                    // set screen
                    AdapterFirstScreens.ScreenItem screenItem = getAdapter().getScreen(position);
                    // The adapter selection is set from the screen id, the same Integer the row
                    // stores as data and the click handler passes back when the picker reopens.
                    getAdapter().setSelectedPosition(Integer.valueOf(screenItem.getId()));

                    // Only the row changes here; the profile receives the new id in onPause.
                    startScreen.setValue(screenItem.getTitle());
                    startScreen.setData(Integer.valueOf(screenItem.getId()));
                }
            });
        }

        return listView;
    }

    /**
     * Created lazily from backButton's context, so it must not be called before bindViews has run.
     */
    public AdapterFirstScreens getAdapter() {
        if (adapter == null)
            adapter = new AdapterFirstScreens(backButton.getContext());
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_settingsadvancedoptions, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindViews must run before setupViews, because setupViews configures the holders that
        // bindViews creates.
        super.onViewCreated(view, savedInstanceState);

        //bind view
        bindViews();
        setupViews();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // The refresh waits for the profile session because refreshSettings reads it and the
        // repository preferences.
        refreshSettings();
    }

    private void refreshSettings() {
        // Returns without touching the rows when no host is attached.
        OptionsHost owner = (OptionsHost) getCallbackTarget();
        if (owner == null)
            return;

        ProfileUpdate profile = owner.getProfile();

        // section - cache
        boolean bGlobalRequestEnabled = AppConfig.getInstance().getLocalSettings().isGlobalRequestEnabled();
        // When disabled, the cache rows are only hidden; their checked states below are still set,
        // so onPause writes back the values as loaded.
        if (!bGlobalRequestEnabled) {
            cacheHeader.setVisible(false);
            globalRequests.setVisible(false);
            requests.setVisible(false);
            files.setVisible(false);
        }

        globalRequests.setChecked(getSettingsManager().getCacheSettings().isGlobalRequestsEnabled());
        requests.setChecked(profile.isCacheRequests());
        files.setChecked(profile.isCacheFiles());

        // section - other
        energySaveMode.setChecked(getProfileSession().getPreferences().getNrgsm() == 1);
        stickersSuggestion.setChecked(getProfileRepository().isStickerSuggestionEnabled());
        int startScreenId = profile.getStartScreen();
        // The stored id is passed to getScreen, and the returned item supplies both the title
        // shown in the row and the Integer kept as the row's data.
        AdapterFirstScreens.ScreenItem screen = getAdapter().getScreen(startScreenId);
        startScreen.setValue(screen.getTitle());
        startScreen.setData(Integer.valueOf(screen.getId()));

        // While the activity state is locked, the switches and the start-screen row are disabled;
        // the phrasebook, clear-cache and send-logs rows are not affected by setAllEnabled.
        setAllEnabled(!ProgramAccess.getActivityState().isLocked());
    }

    private void setAllEnabled(boolean isEnabled) {
        globalRequests.setEnabled(isEnabled);
        requests.setEnabled(isEnabled);
        files.setEnabled(isEnabled);
        energySaveMode.setEnabled(isEnabled);
        stickersSuggestion.setEnabled(isEnabled);
        startScreen.setEnabled(isEnabled);
    }

    /**
     * Persists edits every time the fragment pauses, not only when the user leaves it.
     */
    @Override
    public void onPause() {
        super.onPause();

        OptionsHost owner = (OptionsHost) getCallbackTarget();
        if (owner == null)
            return;

        ProfileUpdate profile = owner.getProfile();

        // The start screen and the file and request cache flags are written only when they differ
        // from the profile, with booleans stored as 1 or 0. The global-requests cache setting is
        // written on every pause, with true as the second argument.
        if (profile.getStartScreen() != (Integer) startScreen.getData())
            profile.setStartScreen((Integer) startScreen.getData());
        getSettingsManager().getCacheSettings().setGlobalRequestsEnabled(globalRequests.isChecked(), true);
        if (profile.isCacheFiles() != files.isChecked())
            profile.setCacheFiles(files.isChecked() ? 1 : 0);
        if (profile.isCacheRequests() != requests.isChecked())
            profile.setCacheRequests((requests.isChecked() ? 1 : 0));
        if (profile.isGlobalRequestsCacheEnabled() != globalRequests.isChecked())
            profile.setGlobalRequestsCacheEnabled((globalRequests.isChecked() ? 1 : 0));
        // The sticker suggestion is skipped when no preferences object is available.
        AppPreferences prefs = getProfileRepository();
        if (prefs != null)
            prefs.setStickerSuggestionEnabled(stickersSuggestion.isChecked() ? 1 : 0);
        getProfileSession().getPreferences().setNrgsm(energySaveMode.isChecked() ? 1 : 0);

        // Saved last, so the host stores all of the changes in one call.
        owner.saveProfile();
    }

    /**
     * Each holder wraps a row of the inflated layout, found by id; getView is non-null from
     * onViewCreated onward.
     */
    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        cacheHeader = new TextHeaderController(getView().findViewById(R.id.viewHeaderCache));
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

    /**
     * Sets fixed text, styling and listeners only; the switch states and the start-screen value
     * are filled in later by refreshSettings.
     */
    private void setupViews() {
        ((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.other_settings));

        // back button
        backButton.setOnClickListener(this);

        //global requests
        globalRequests.setTitle(ProgramAccess.getContext().getResources().getString(R.string.global_requests));
        globalRequests.setSummary(ProgramAccess.getContext().getResources().getString(R.string.global_requests_summary));

        // requests
        requests.setTitle(ProgramAccess.getContext().getResources().getString(R.string.requests));
        requests.setSummary(ProgramAccess.getContext().getResources().getString(R.string.requests_summary));

        // section - cache
        cacheHeader.setText(ProgramAccess.getString(R.string.cache));
        files.setTitle(ProgramAccess.getContext().getResources().getString(R.string.files));
        files.setSummary(ProgramAccess.getContext().getString(R.string.files_summary));

        // section - phrasebook packs
        phrasebookPacks.applyFirstItemStyle();
        phrasebookPacks.setTitle(ProgramAccess.getString(R.string.download_phrasebook_audio_packs));
        phrasebookPacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsHost owner = (OptionsHost) getCallbackTarget();
                if (owner == null)
                    return;

                owner.openPhrasebookPacks();
            }
        });

        // section - other
        energySaveMode.setTitle(ProgramAccess.getString(R.string.battery_saver));
        energySaveMode.setSummary(ProgramAccess.getString(R.string.save_battery_by_disabling_automatic_message_refreshing));

        //stickers suggestion
        stickersSuggestion.setTitle(ProgramAccess.getString(R.string.sticker_suggestion));

        // first screen
        startScreen.setTitle(ProgramAccess.getString(R.string.default_screen_after_signing_in));
        startScreen.setValueGravity(Gravity.END);
        startScreen.setIcon(R.drawable.ic_common_arrow_right);
        startScreen.setValueColor(ProgramAccess.getColor(R.color.lrp_purple2));
        startScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Does nothing when a dialog is already open (the picker or the clear-cache
                // prompt), or when the fragment is detached.
                if (dialog != null || activity == null || startScreen == null)
                    return;

                // Highlights the current choice in the list before it is shown.
                Object selectedScreenObj = startScreen.getData();
                if (selectedScreenObj instanceof Integer)
                    getAdapter().setSelectedPosition((Integer) selectedScreenObj);

                dialogView = new DialogView(activity);
                dialogView.setContent(getListView());
                dialogView.setButton(1, ProgramAccess.getString(R.string.cancel), null);
                dialogView.setTitle(ProgramAccess.getString(R.string.default_screen_after_signing_in));

                // show dialog
                dialog = DialogHelper.show(ProgramAccess.getActivityState().getCurrentActivity(), dialogView);
                // Resetting these fields lets the picker open again later; the handler also stops
                // any sound that is playing.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogView.release();
                        dialogView = null;
                        FragmentSettingsOtherOptions.this.dialog = null;
                        SoundPlayer.instance.stop();
                    }
                });
            }
        });

        // clear cache
        clearCache.setDividerVisible(false);
        clearCache.setBackgroundColor(R.color.transparent);
        clearCache.setButtonBackground(R.drawable.skin_btn_violet);
        clearCache.setButtonText(ProgramAccess.getString(R.string.clear_caches));
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheConfirmation();
            }
        });

        // send logs
        sendLogs.setDividerVisible(false);
        sendLogs.setBackgroundColor(R.color.transparent);
        sendLogs.setButtonBackground(R.drawable.skin_btn_violet);
        sendLogs.setButtonText(ProgramAccess.getString(R.string.send_logs));
        sendLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs are sent only when checkLocked(true) returns false.
                if (!ProgramAccess.getActivityState().checkLocked(true))
                    sendLogs();
            }
        });
    }

    /**
     * Hands the activity and the profile state to LogSender, which does the sending.
     */
    private void sendLogs() {
        LogSender.sendLog(getActivity(), getProfileState());
    }

    //region clear cache
    private void showClearCacheConfirmation() {
        // Ignored while any dialog is open; it also returns when no current activity is available.
        if (dialog == null) {
            Activity activity = ProgramAccess.getActivityState().getCurrentActivity();
            if (activity == null)
                return;

            dialog = DialogHelper.showAlert(activity
                    , null
                    , ProgramAccess.getString(R.string.clear_caches_confirmation)
                    , ProgramAccess.getString(R.string.yes)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // loadProfileData(true) runs on the main thread before the background
                            // work is queued, and loadProfileData(false) runs after the work
                            // completes.
                            loadProfileData(true);
                            new AsyncTask<Void, Object, Void>() {

                                @Override
                                protected Void doInBackground(Void... args) {
                                    // Resets the stored server flag to FLAG_NONE and saves the
                                    // session before local data is cleared.
                                    ProfileUpdate profile = getLegacyProfile();
                                    if (profile != null) {
                                        profile.setServerFlag(ServerFlags.FLAG_NONE);
                                        SessionManager.saveSession(profile);
                                    }
                                    // Marks chats as not loaded, empties the user settings cache
                                    // and the cached value, and clears the recent smiles list
                                    // before the session-level steps.
                                    getProfileRepository().setChatsLoaded(false);
                                    UserSettings settings = getSettingsManager().getUserSettings();
                                    settings.clearCache();
                                    settings.setCachedValue("");

                                    RecentSmiles.INSTANCE.clear();

                                    // Session caches and files are cleared in one try block. An
                                    // exception at any step skips the remaining steps and is
                                    // logged, and the task still finishes so the completion toast
                                    // appears.
                                    try {
                                        ProfileSession session = getProfileSession();
                                        session.getChatStorage().getCache().clear();
                                        session.getMessageManager().clearCache();
                                        OTFMessageHandler.INSTANCE.clear();

                                        ProfilePaths paths = session.getProfilePaths();
                                        // Empties the contents of the profile's image, audio,
                                        // thumbnail and document directories, plus the shared
                                        // flags and temp paths.
                                        StoragePaths.deleteContents(paths.getImagesDir());
                                        StoragePaths.deleteContents(paths.getAudioDir());
                                        StoragePaths.deleteContents(paths.getThumbnailsDir());
                                        StoragePaths.deleteContents(new File(StoragePaths.getFlagsPath()));
                                        StoragePaths.deleteContents(paths.getDocumentsDir());
                                        StoragePaths.deleteContents(new File(StoragePaths.getTempPath()));

                                        // The sticker library cache is cleared last, so it is
                                        // skipped if any earlier step throws.
                                        StickersManager.clearCache();
                                    } catch (Exception e) {
                                        AppLogger.logThrowable(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    onClearDone(result);
                                }

                                protected void onClearDone(Void result) {
                                    super.onPostExecute(result);
                                    loadProfileData(false);
                                    Toast.makeText(ProgramAccess.getContext()
                                            , ProgramAccess.getString(R.string.operation_completed)
                                            , Toast.LENGTH_SHORT).show();
                                }
                            }.executeOnExecutor(BackgroundExecutors.pool);
                        }
                    }
                    , null
                    , null
                    , ProgramAccess.getString(R.string.no)
                    , null);

            // Frees the shared dialog field whether the user confirms, refuses or cancels.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    dialog = null;
                }
            });
        }
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it asks the tab host to go back and does nothing when
        // no host is attached.
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                // Casts to FragmentCallbacksTab rather than OptionsHost, so the host must
                // implement that interface as well.
                FragmentCallbacksTab owner = (FragmentCallbacksTab) getCallbackTarget();
                if (owner != null)
                    owner.goBack(this);
            default:
                break;
        }
    }

    /**
     * Called with true before the cache clear is queued and with false once it completes, both
     * times on the main thread.
     */
    private void loadProfileData(boolean isAsync) {
    }
}
