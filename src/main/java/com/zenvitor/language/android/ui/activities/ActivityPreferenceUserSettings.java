/*
 * Edits hidden per-user settings: server type, admin channel, saved mode, an invisible-mode flag
 * and two financial-account debug switches on the cached session. onCreate merges the profile
 * editor JSON from ActivityPreferenceRootSettings into the current profile state. It then fills
 * the switches, and savePreferenceValues writes them back when the user leaves. If any profile
 * field changed, the root settings screen is relaunched as a fresh task, with this class as
 * initiator and the edited profile attached.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.android.common.ui.preferences.AdvancedSwitchPreference;
import com.zenvitor.android.common.ui.preferences.AdvancedTextPreference;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.PreferenceRootIntent;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.travel.access.TravelAccessChecker;

public class ActivityPreferenceUserSettings extends ActivityPreferenceBase {

    private AdvancedSwitchPreference invisibleModeSwitch;
    private AdvancedSwitchPreference adminChannelSwitch;
    private AdvancedSwitchPreference debugFinAccountSwitch;
    private AdvancedSwitchPreference allowABFinAccountSwitch;
    private AdvancedPreferenceButton clearFeaturesButton;
    private AdvancedPreferenceButton clearTpGuideButton;
    private AdvancedTextPreference serverTypePref;
    /**
     * Holds the saved mode between loadPreferenceValues and savePreferenceValues. The clear
     * features button sets it to zero, and the change takes effect on save.
     */
    private int savedMode;

    /**
     * Filled lazily by getCachedSession.
     */
    private ProfileSession profileCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required in order to set up standard phone volume controls which work even in/during Media Player mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        addPreferencesFromResource(R.xml.activity_user_settings);

        int padding = (int)ProgramAccess.getContext().getResources().getDimension(R.dimen.preference_settings_padding);
        ((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a signed-in profile, or if the merge throws, the screen finishes before
        // bindPreferences. The preference fields therefore stay unset only on screens that are
        // already closing. A null profile state skips the merge but still continues.
        if (SessionManager.currentProfile() != null) {
            try {
                ProfileUpdate profileUpdate = getProfileState();
                if (profileUpdate != null) {
                    profileUpdate.mergeFromJsonString(getIntent().getStringExtra("profileEditor"));
                }
            } catch (Exception exc) {
                AppLogger.logThrowable(exc);
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        bindPreferences();
        loadPreferenceValues();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handle = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // A true result means save already relaunched the root screen and finished. False
                // covers both "no profile state" and "nothing changed", and in those cases the
                // screen simply closes.
                if (!savePreferenceValues())
                    finish();
                handle = true;
                break;
        }
        return handle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // True consumes the key after the relaunch. False lets super perform the usual
                // back.
                handle = savePreferenceValues();
                break;
        }

        return handle || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logEvent("Show Settings Hidden User");
    }

    private void bindPreferences(){
        adminChannelSwitch = (AdvancedSwitchPreference) findPreference("switchAdminChanel");
        clearTpGuideButton = (AdvancedPreferenceButton) findPreference("btnClearTpGuide");
        invisibleModeSwitch = (AdvancedSwitchPreference) findPreference("switchInvisibleMode");
        serverTypePref = (AdvancedTextPreference) findPreference("serverType");
        clearFeaturesButton = (AdvancedPreferenceButton) findPreference("btnClearFeatures");
        debugFinAccountSwitch = (AdvancedSwitchPreference)findPreference("switchDebugFinAccount");
        allowABFinAccountSwitch = (AdvancedSwitchPreference)findPreference("switchAllowABFinAccount");

        clearFeaturesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only the local field changes here. The profile is compared and updated in
                // savePreferenceValues.
                savedMode = 0;
                return true;
            }
        });

        clearTpGuideButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ProfileHolder profileHolder = getProfile();
                ProfileSession profileSession = profileHolder == null ? null : profileHolder.getProfileSession();
                // With no profile holder or session the click is consumed and nothing is sent.
                if( profileSession == null)
                    return true;

                // The button stays disabled while the request runs, so it can't be submitted
                // twice. It is re-enabled in the callback or when submitProfile throws.
                clearTpGuideButton.setEnabled(false);
                try{
                    TravelAccessChecker.instance.submitProfile(profileSession, new TravelAccessChecker.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                Toast.makeText(ProgramAccess.getContext(), "Command 'Clear Travel Pal Guide' completed success.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                            clearTpGuideButton.setEnabled(true);
                        }
                    });
                }catch (Exception exc){
                    Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                    AppLogger.logThrowable(exc);
                    clearTpGuideButton.setEnabled(true);
                }


                return true;
            }
        });
    }

    /**
     * The switches mirror the profile. For example, an admin channel of 0 shows unchecked, and
     * turning it on makes save write 1 and count a change.
     */
    private void loadPreferenceValues() {
        ProfileUpdate profileUpdate = getCurrentProfileState();
        if (profileUpdate == null)
            return;

        serverTypePref.setValue(ServerRegistry.getProfileToken(true));
        savedMode = profileUpdate.getSavedMode();
        adminChannelSwitch.setChecked(profileUpdate.getAdminChannel() > 0);
        // The two debug switches read from the cached session settings, not from the profile
        // update.
        debugFinAccountSwitch.setChecked(getCachedSession().getSettings().isDebugFinAccount());
        allowABFinAccountSwitch.setChecked(getCachedSession().getSettings().isAllowABFinAccount());
        // The invisible-mode switch is checked when hasFlagsAs reports flag value 256 set on the
        // profile.
        invisibleModeSwitch.setChecked(ProfileHelper.hasFlagsAs((HasProfileType) profileUpdate, 256));
    }

    private boolean savePreferenceValues() {
        ProfileUpdate profileUpdate = getProfileState();
        if (profileUpdate == null)
            return false;

        boolean changed = false;

        // These two settings are written straight to the cached session and never set changed.
        // Toggling only them leaves the screen through the normal back path, without a relaunch.
        getCachedSession().getSettings().setDebugFinAccount(debugFinAccountSwitch.isChecked());
        getCachedSession().getSettings().setAllowABFinAccount(allowABFinAccountSwitch.isChecked());

        // The checked state maps to 1 or 0 and is compared with the stored value, so an unchanged
        // switch writes nothing.
        if (profileUpdate.getAdminChannel() != (adminChannelSwitch.isChecked() ? 1 : 0)) {
            profileUpdate.setAdminChannel(adminChannelSwitch.isChecked() ? 1 : 0);
            Toast.makeText(ProgramAccess.getContext(), "Please restart App to see changes!", Toast.LENGTH_LONG).show();
            changed = true;
        }

        if (profileUpdate.getSavedMode() != savedMode) {
            profileUpdate.setSavedMode(savedMode);
            changed = true;
        }

        // The stored flag and the switch are compared as booleans, and setInvisibleMode is called
        // only when they differ.
        if (ProfileHelper.hasFlagsAs((HasProfileType) profileUpdate, 256) !=
                invisibleModeSwitch.isChecked()) {
            profileUpdate.setInvisibleMode(invisibleModeSwitch.isChecked() ? 1 : 0);
            changed = true;
        }

        // The root screen is restarted with this class as initiator and the edited profile
        // attached. Its navigateBackToMain then sends back presses to MainActivity. The clear
        // flags make it the only activity in the new task.
        if (changed) {
            Intent intent;
            PreferenceRootIntent preferenceRootIntent = new PreferenceRootIntent(this);
            preferenceRootIntent.setInitiator(ActivityPreferenceUserSettings.class.getSimpleName());
            preferenceRootIntent.setProfileEditor(profileUpdate);
            intent = preferenceRootIntent.getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return changed;
    }

    /**
     * The first call caches the current session. A null result is not cached, so the lookup is
     * retried on the next call.
     */
    private ProfileSession getCachedSession(){
        if(profileCache == null)
            profileCache = SessionManager.currentProfile();

        return profileCache;
    }

}
