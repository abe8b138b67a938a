/*
 * Builds the root of a settings screen from an XML preference resource, with three buttons that
 * open the programmer settings, the user settings and the automated tests screens. The launch
 * intent is wrapped in PreferenceRootIntent. Its initiator tag is kept and decides whether leaving
 * goes straight back to MainActivity, and any profile editor it carries is applied to the current
 * profile state. The user settings button passes the profile state onward as JSON, and
 * ActivityPreferenceUserSettings merges that JSON back in.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvitor.android.common.ui.preferences.AdvancedPreferenceButton;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.PreferenceRootIntent;

public class ActivityPreferenceRootSettings extends ActivityPreferenceBase {

    private AdvancedPreferenceButton userSettingsButton;
    private AdvancedPreferenceButton appSettingsButton;
    private AdvancedPreferenceButton automatedTestsButton;
    private String sourceTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required in order to set up standard phone volume controls which work even in/during Media Player mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        addPreferencesFromResource(R.xml.activity_root_settings);

        // The dimension comes back as a float and the cast truncates it (16.7 px becomes 16). It
        // is applied as left and right padding on the list's parent, and top and bottom stay at
        // zero.
        int padding = (int)ProgramAccess.getContext().getResources().getDimension(R.dimen.preference_settings_padding);
        ((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // sourceTag holds the simple class name of the screen that opened this one, and
        // navigateBackToMain relies on it.
        PreferenceRootIntent intent = new PreferenceRootIntent(getIntent());
        sourceTag = intent.getInitiator();

        // The editor is applied only while a profile is signed in. If applying it throws, the
        // error is only logged and the screen still opens.
        if (SessionManager.currentProfile() != null && intent.hasProfileEditor()) {
            try {
                ProfileUpdate profileEditor = getProfileState();
                intent.applyProfileEditor(profileEditor);
            }catch (Exception exc){
                AppLogger.logThrowable(exc);
            }
        }

        // Binding must run first, because the listeners are attached to the fields that
        // bindPreferences fills.
        bindPreferences();
        setClickListeners();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handle = false;

        // The up arrow tries the MainActivity route first and otherwise just closes this screen.
        // Either way the item counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!navigateBackToMain())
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
                // When navigateBackToMain returns false, the key falls through to super, which
                // does the default back behaviour.
                handle = navigateBackToMain();
                break;
        }
        return handle || super.onKeyDown(keyCode, event);
    }

    /**
     * compareTo == 0 is an exact string match. For example, a tag of
     * "ActivityPreferenceUserSettings" or "MainActivity" takes this route, while a null or empty
     * tag returns false at once.
     */
    private boolean navigateBackToMain() {
        // return to MainActivity when opened from the user settings or the main screen
        if (!TextUtils.isEmpty(sourceTag) && (
                sourceTag.compareTo(ActivityPreferenceUserSettings.class.getSimpleName()) == 0 ||
                sourceTag.compareTo(MainActivity.class.getSimpleName()) == 0) ) {
            Intent intent = new Intent(this, MainActivity.class);
            // The session is saved before MainActivity starts, so any profile edits that came in
            // through the intent are kept.
            SessionManager.saveSession(getProfileState());
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logEvent("Show Settings Hidden Root");
    }

    private void bindPreferences(){
        appSettingsButton = (AdvancedPreferenceButton) findPreference("btnAppSettings");
        userSettingsButton = (AdvancedPreferenceButton) findPreference("btnUserSettings");
        automatedTestsButton = (AdvancedPreferenceButton) findPreference("btnAutomatedTests");
    }

    private void setClickListeners() {
        appSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ActivityPreferenceRootSettings.this, ActivityPreferenceProgrammerSettings.class);
                startActivity(intent);
                return true;
            }
        });

        userSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If the program controller reports itself blocked, the click is consumed and
                // nothing opens.
                boolean busy = ProgramAccess.getProgramController().isBlocked(true);
                if (!busy) {
                    if (SessionManager.currentProfile() != null) {
                        ProfileUpdate profileEditor = getProfileState();
                        if (profileEditor != null) {
                            Intent intent = new Intent(ActivityPreferenceRootSettings.this, ActivityPreferenceUserSettings.class);
                            // The JSON under "profileEditor" is what
                            // ActivityPreferenceUserSettings merges into its profile state in
                            // onCreate.
                            intent.putExtra("profileEditor", profileEditor.toJsonString());
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ActivityPreferenceRootSettings.this, "Cannot open User Settings without User being signed in.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Every path returns true, including the blocked path and the path with no
                // signed-in user, so the click never falls through to default handling.
                return true;
            }
        });

        automatedTestsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(ActivityPreferenceRootSettings.this, ActivityAutomatedTests.class));
                return true;
            }
        });
    }

}
