/*
 * Shows the voice and video call switches and maps them to and from the profile's integer
 * restriction mask, where a checked switch clears its bit. refreshSettings copies the legacy
 * profile's mask into the switches when onProfileReady or onItemChanged fires. onPause reads the
 * switches back and, only when the mask differs, logs an analytics event and stores the new mask.
 * Unchecking the calls switch disables both video switches, and while a session is active every
 * switch is disabled. Back clicks go to the listener handed in through onItemSelected.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FragmentSettingsVoip extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
    private LayoutInflater inflater;
    /**
     * Receives the back event; it stays null until onItemSelected is called, and back clicks are
     * then ignored.
     */
    private EventListener listener;
    private View backButton;
    private SwitchHolder callsView;
    private SwitchHolder videoInView;
    private SwitchHolder videoOutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_voipsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        Analytics.logEvent("Show Notifications");
        refreshSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileUpdate account = getLegacyProfile();
        int oldFlags = account.getVoipRest();
        // Starting from the stored mask lets bits other than 1, 2 and 4 pass through unchanged.
        // Example: stored 3 (calls and incoming video off) with all three switches checked gives 3
        // & ~1 & ~2 & ~4 = 0.
        int newFlags = oldFlags;
        // A set bit disables the option: 1 calls, 2 incoming video, 4 outgoing video
        if (callsView.isChecked()) {
            newFlags = newFlags & ~1;
        } else {
            newFlags |= 1;
        }
        if (videoInView.isChecked()) {
            newFlags = newFlags & ~2;
        } else {
            newFlags |= 2;
        }
        if (videoOutView.isChecked()) {
            newFlags = newFlags & ~4;
        } else {
            newFlags |= 4;
        }
        // Comparing the masks keeps the event and the setter from firing when the user left
        // everything as it was loaded.
        if (oldFlags != newFlags){
            Map<String, String> params = new HashMap<String, String>();
            params.put("Accept calls", callsView.isChecked() ? "Yes" : "No");
            params.put("Accept video calls", videoInView.isChecked() ? "Yes" : "No");
            Analytics.logEventWithParams("Action Call Settings", params);
            account.setVoipRest(newFlags);
        }
    }

    @Override
    public void onItemSelected(EventListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        callsView = new SwitchHolder(getView().findViewById(R.id.viewCalls));
        videoInView = new SwitchHolder(getView().findViewById(R.id.viewVideoIn));
        videoOutView = new SwitchHolder(getView().findViewById(R.id.viewVideoOut));
    }

    private void setupViews() {
        TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getStringById(R.string.voice_and_video_calling));

        backButton.setOnClickListener(this);
        callsView.hideDivider();
        callsView.setTitle(ProgramAccess.getStringById(R.string.accept_calls));
        videoInView.setTitle(ProgramAccess.getStringById(R.string.accept_video_calls));
        videoOutView.setTitle(ProgramAccess.getStringById(R.string.video_out));
        // The outgoing video row is hidden, but its bit is still read in refreshSettings and
        // rewritten in onPause.
        videoOutView.setVisible(false);

        // Keeps the video rows enabled only while calls are accepted, following each toggle of the
        // calls switch.
        callsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVideoEnabled(isChecked);
            }
        });
    }

    private void setVideoEnabled(boolean enabled) {
        videoInView.setEnabled(enabled);
        videoOutView.setEnabled(enabled);
    }

    private void refreshSettings() {
        // Returns early if onProfileReady or onItemChanged arrives before onViewCreated has bound
        // the switches.
        if (callsView == null)
            return;
        ProfileUpdate account = getLegacyProfile();
        // The order matters: all switches are enabled first, then the video rows follow the calls
        // switch, and an active session finally locks all three, overriding both earlier steps.
        loadProfileData(true);
        int flags = account.getVoipRest();
        // A clear bit means allowed, so a mask of 5 checks only incoming video.
        callsView.setChecked((flags & 1) == 0);
        videoInView.setChecked((flags & 2) == 0);
        videoOutView.setChecked((flags & 4) == 0);
        setVideoEnabled(callsView.isChecked());

        if (ProgramAccess.getProgramController().isSessionActive())
            loadProfileData(false);
    }

    private void loadProfileData(boolean enabled) {
        callsView.setEnabled(enabled);
        videoInView.setEnabled(enabled);
        videoOutView.setEnabled(enabled);
    }

    @Override
    public int getListSize() {
        // Returns the VOIP tab id from the settings tab enum, not a count of items.
        return ActivityNavigationSettings.SettingsTab.VOIP.getTabId();
    }

    @Override
    public void onEvent(Object sender, int eventType, Object param) {
    }

    @Override
    public void onItemChanged(Object item) {
        // The item must be a ProfileUpdate, or the cast throws; it is stored through
        // setProfileData before the switches are refreshed.
        ProfileUpdate account = (ProfileUpdate) item;
        setProfileData(account);
        refreshSettings();
    }

    @Override
    public void onClick(View view) {
        // Sends event type 0 with no parameter as the back signal.
        if (view.getId() == backButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 0, null);
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returning false leaves every key to the default handling.
        return false;
    }
}
