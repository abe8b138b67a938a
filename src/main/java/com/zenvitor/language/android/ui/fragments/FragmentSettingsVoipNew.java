/*
 * Edits the same call restriction mask as FragmentSettingsVoip, but on its own ProfileUpdate built
 * by SessionManager.createSession when the view is created. onPause runs saveCallSettings, which
 * rebuilds the mask from the switches and sets bit 8 of the seen-features value.
 * sendAccountUpdated then passes the profile to SessionManager.updateSession. On success it
 * rebuilds the working copy and sends a local ActionAccountUpdated broadcast carrying the user id.
 * Back clicks go to the parent fragment returned by getCallbackTarget.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsVoipNew extends HPFragment implements View.OnClickListener {
    private View backButton;
    private SwitchHolder callsView;
    private SwitchHolder videoInView;
    private SwitchHolder videoOutView;
    /**
     * Working copy that is edited on pause; it is replaced after each successful update, so later
     * comparisons use the saved values.
     */
    private ProfileUpdate currentProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voipsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadSettings, and onPause relies on this field being set here.
        currentProfile = SessionManager.createSession(getProfileSession().getProfileInfo());
        bindViews(view);
        setupViews(view);
        loadSettings(currentProfile);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // Only logs; the switches are filled from onViewCreated, not from this callback.
        Analytics.logEvent("Show Notifications");
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseSave();
    }

    private void saveCallSettings(){
        // Example: mask 6 with calls checked, incoming video unchecked and outgoing video checked
        // gives 6 & ~1 = 6, 6 | 2 = 6, 6 & ~4 = 2, so the mask changes and is logged and stored.
        int oldFlags = currentProfile.getVoipRest();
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
        if (oldFlags != newFlags){
            Map<String, String> params = new HashMap<String, String>();
            params.put("Accept calls", callsView.isChecked() ? "Yes" : "No");
            params.put("Accept video calls", videoInView.isChecked() ? "Yes" : "No");
            Analytics.logEventWithParams("Action Call Settings", params);
            currentProfile.setVoipRest(newFlags);
        }
        // Runs on every save, whether or not the mask changed.
        ensureFlagSet(currentProfile);
    }

    private void ensureFlagSet(ProfileUpdate account) {
        // Example: seen features 5 becomes 5 | 8 = 13, while a value already containing bit 8 is
        // left alone and the setter is not called.
        if ((account.getSeenFeatures() & 8) != 8) {
            account.setSeenFeatures(account.getSeenFeatures() | 8);
        }
    }

    private void onPauseSave() {
        saveCallSettings();
        // The mask and the feature bit must be written to currentProfile before hasChanges is
        // checked in sendAccountUpdated.
        sendAccountUpdated(currentProfile);
    }

    private void sendAccountUpdated(ProfileUpdate account) {
        // updateSession is called only when hasChanges is true, and the broadcast goes out only
        // when updateSession returns true; LocalBroadcastManager keeps it inside the app process.
        if (account.hasChanges() && SessionManager.updateSession(account)) {
            // A fresh copy from the session means the next pause starts from the values just
            // saved.
            currentProfile = SessionManager.createSession(getProfileSession().getProfileInfo());
            Intent intent = new Intent("ActionAccountUpdated");
            intent.putExtra("UserId", account.getUserId());
            LocalBroadcastManager.getInstance(ProgramAccess.getAppContext()).sendBroadcast(intent);
        }
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        callsView = new SwitchHolder(view.findViewById(R.id.viewCalls));
        videoInView = new SwitchHolder(view.findViewById(R.id.viewVideoIn));
        videoOutView = new SwitchHolder(view.findViewById(R.id.viewVideoOut));
    }

    private void setupViews(View view) {
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getStringById(R.string.voice_and_video_calling));

        backButton.setOnClickListener(this);
        callsView.hideDivider();
        callsView.setTitle(ProgramAccess.getStringById(R.string.accept_calls));
        videoInView.setTitle(ProgramAccess.getStringById(R.string.accept_video_calls));
        videoOutView.setTitle(ProgramAccess.getStringById(R.string.video_out));
        videoOutView.setVisible(false);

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

    private void loadSettings(ProfileUpdate account) {
        // Same order as the legacy screen: enable all, let the video rows follow the calls switch,
        // then lock everything if a session is active.
        loadProfileData(true);
        int flags = account.getVoipRest();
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
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            notifyParentBack();
        }
    }

    private void notifyParentBack(){
        // The callback target must be a FragmentCallbacksTab or the cast throws; when there is no
        // target, the back click does nothing.
        FragmentCallbacksTab fragParent = (FragmentCallbacksTab)getCallbackTarget();
        if (fragParent != null){
            fragParent.goBack(this);
        }
    }
}
