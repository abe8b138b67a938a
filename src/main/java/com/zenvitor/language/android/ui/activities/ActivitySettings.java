/*
 * Hosts the settings screens in a single activity. Static factory methods build Intents aimed at
 * this class, each carrying a fragment key and sometimes a nested fragment key or an "Action"
 * string. On first creation, onSessionReady passes the launch intent to handleFragmentIntent. Once
 * the profile is ready, a local broadcast receiver is registered for two actions and relays them
 * to fragments as codes 100 and 201; onPause unregisters it and saves the shared ProfileUpdate. A
 * finished settings flow stores request code 10 in a static field and recreates the activity, and
 * the next back press with no unsaved changes returns that code before closing.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.servers.ResultCodes;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentCallbacksTab;
import com.zenvitor.language.android.ui.fragments.FragmentOtherSettingsMain;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsEditProfileNew;
import com.zenvitor.language.android.ui.fragments.FragmentSettingsLanguagesNew;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.SettingsFragmentFactory;

public class ActivitySettings extends HPActivityBase implements FragmentOtherSettingsMain.SettingsHost, FragmentSettingsEditProfileNew.ProfileEditListener, FragmentSettingsLanguagesNew.SettingsCallback, FragmentCallbacksTab {
    private ProgressDialogHelper headerHelper;
    /**
     * Built from the profile role when the activity is constructed. Fragments edit it through
     * getProfileUpdate, and reload writes it back on every pause.
     */
    private ProfileUpdate profile = SessionManager.createSession(getProfileRole());
    /**
     * Static so the value outlives recreate(). -1 means no result is waiting; onSettingsDone
     * sets 10.
     */
    private static int pendingRequestCode = -1;
    /**
     * Sent together with pendingRequestCode when onBackPressed delivers the result. It is static
     * for the same reason as the code.
     */
    private static Bundle pendingExtras;

    @Override
    protected FragmentSwitcher ensureInitialized() {
        // The settings fragment factory also serves as this activity's FragmentSwitcher.
        return createTabsAdapter();
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        setContentView(R.layout.activity_base_layout);
        // On recreation, including the recreate in onSettingsDone, savedInstanceState is non-null.
        // The restored fragments are then kept, and the intent's fragment is not opened a second
        // time.
        if (savedInstanceState == null && getIntent() != null)
            handleFragmentIntent(getIntent());
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Conversations");
        filter.addAction("ActionAccountUpdated");
        // This registration is paired with the unregister in onPause. Each pause and later
        // profile-ready cycle therefore leaves exactly one registration active.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        // Sends both codes once with empty bundles, so fragments refresh right away instead of
        // waiting for the first broadcast.
        broadcastToFragments(100, new Bundle());
        broadcastToFragments(201, new Bundle());
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // Persists the edited profile every time the screen leaves the foreground.
        reload();
    }

    @Override
    protected void configureTransaction(FragmentTransaction transaction, Fragment fragment, String tag) {
        // The animations are set before super runs, so they apply to the transaction that super
        // goes on to configure.
        transaction.setCustomAnimations(R.anim.fragment_from_right, R.anim.fragment_exit_to_left);
        super.configureTransaction(transaction, fragment, tag);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than the two registered ones leaves the code at 0. A code is
            // forwarded only when ResultCodes.isSuccess returns false for it.
            int code = 0;
            if ("Conversations".equals(action))
                code = 100;
            else if ("ActionAccountUpdated".equals(action))
                code = 201;
            if (!ResultCodes.isSuccess(code))
                broadcastToFragments(code, intent.getExtras());
        }
    };

    /**
     * Every factory below targets this class and differs only in the fragment key stored by
     * FragmentArgs.putIntentFragment, plus any extra it adds.
     */
    public static Intent getLanguagesIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "languages");
        return intent;
    }

    public static Intent getNativeLanguageIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        // putIntentFragment returns the stored arguments, so "Action" goes in next to the
        // editProfile key. getLearnLanguageIntent differs from this only in the Action value.
        FragmentArgs.putIntentFragment(intent, "editProfile").
                putString("Action", "action_select_native_language");
        return intent;
    }

    public static Intent getLearnLanguageIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "editProfile").
                putString("Action", "action_select_learn_language");
        return intent;
    }

    public static Intent getEditProfileIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "editProfile");
        return intent;
    }

    public static Intent getChangePasswordIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "fragment_change_password");
        return intent;
    }

    public static Intent getTrustAndConfirmationIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "fragment_trust_and_confirmation");
        return intent;
    }

    public static Intent getVoipIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "voip");
        return intent;
    }

    public static Intent getNotificationsIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "notifications");
        return intent;
    }

    public static Intent getOthersIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "others");
        return intent;
    }

    public static Intent getPhrasebooksAudioPacksIntent(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "phrasebooks_audio_packs");
        return intent;
    }

    public static Intent getChatSettingsIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        // putBundleFragment nests a second key inside the chatSettings entry, so one host key can
        // open different inner screens. The archived-chats and license-agreement intents work the
        // same way.
        FragmentArgs.putBundleFragment(FragmentArgs.putIntentFragment(intent, "chatSettings"),
                "fragment_chat_settings");
        return intent;
    }

    public static Intent getAccountManagementIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "accountManagement");
        return intent;
    }

    public static Intent getArchivedChatsIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putBundleFragment(FragmentArgs.putIntentFragment(intent, "chatSettings"),
                "fragment_archived_chats");
        return intent;
    }

    public static Intent getLicenseAgreementIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putBundleFragment(FragmentArgs.putIntentFragment(intent, "about"),
                "license_agreement");
        return intent;
    }

    public static Intent getAboutIntent(Context context) {
        Intent intent = new Intent(context, ActivitySettings.class);
        FragmentArgs.putIntentFragment(intent, "about");
        return intent;
    }

    @Override
    public void onBackPressed() {
        FragmentTabsBase tabs = getCurrentTabs();
        if (tabs != null) {
            // Returning here consumes the back press and leaves the screen as it is while the tabs
            // hold unsaved changes.
            if (tabs.hasUnsavedChanges())
                return;
            // A result left by onSettingsDone is delivered before the screen closes.
            if (pendingRequestCode != -1) {
                int code = pendingRequestCode;
                // The code is reset before finishing, so a later back press cannot send the same
                // result again.
                pendingRequestCode = -1;
                finishWithResult(code, pendingExtras);
            }
            // super.onBackPressed still runs after finishWithResult has set the result.
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    protected SettingsFragmentFactory createTabsAdapter() {
        return new SettingsFragmentFactory(getSupportFragmentManager());
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // Created lazily on first request and reused after that.
        if (headerHelper == null)
            headerHelper = new ProgressDialogHelper(this);
        return headerHelper;
    }

    @Override
    public void onProfileChanged(int requestCode) {
        finishWithCode(requestCode);
    }

    @Override
    public void goBack(FragmentTabsBase tabs) {
        // Routing through onBackPressed applies the unsaved-changes check and any pending result
        // here too.
        onBackPressed();
    }

    @Override
    public void onSettingsDone() {
        // The code is set before recreate. Because the field is static, the new instance's
        // onBackPressed still sees it.
        pendingRequestCode = 10;
        recreate();
    }

    @Override
    public void reload() {
        SessionManager.saveSession(profile);
    }

    @Override
    public ProfileUpdate getProfileUpdate() {
        return profile;
    }
}
