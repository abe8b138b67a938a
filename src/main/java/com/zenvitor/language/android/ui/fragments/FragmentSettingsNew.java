/*
 * Shows an older settings list that opens no screens itself: each row tap, the logout button and
 * repeated header taps become numbered onEvent calls on a listener handed in through
 * onItemSelected. Profile data arrives through onProfileReady or onItemChanged and fills the name,
 * id, privilege mark and three badges. A shared CountdownTimer acts as a click throttle: it is
 * started after a share choice, and while it runs, row taps, header repeat-clicks and new share
 * dialogs are ignored. A user who is not logged in gets a dialog offering a Facebook app invite or
 * the general share; otherwise the general share runs directly.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.ShareModeController;
import com.zenvitor.language.android.controllers.UserProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CountdownTimer;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Every outgoing action is an event id sent to listener, so until a listener is set, taps do
 * nothing.
 */
@Deprecated
public class FragmentSettingsNew extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
    private LayoutInflater inflater;
    private UserProfileHolder profileItem;
    private SettingsImageHolder notificationsItem;
    private SettingsImageHolder voipItem;
    private SettingsImageHolder shareItem;
    private SettingsImageHolder accountItem;
    private SettingsImageHolder languagesItem;
    private SettingsImageHolder chatItem;
    private SettingsImageHolder advancedItem;
    private SettingsImageHolder aboutItem;
    private ButtonViewHolder logoutButton;
    /**
     * Set by onItemSelected and null until then; every send checks it first.
     */
    private EventListener listener;
    private TextView headerText;
    /**
     * Non-null exactly while the share dialog is up; showShareDialog uses it to allow one dialog
     * at a time, and the dismiss listener clears it.
     */
    private DialogHolder dialogHolder;
    private DialogView dialogView;
    private CountdownTimer countdownTimer;

    /**
     * Created lazily with 3000L on first use and reused afterwards, so all callers share one
     * running state.
     */
    public CountdownTimer getClickThrottle() {
        if (countdownTimer == null) {
            countdownTimer = new CountdownTimer(3000L);
        }
        return countdownTimer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_newsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews reads getView(), which the framework sets before onViewCreated, so binding
        // belongs here rather than in onCreateView.
        bindViews();
        setupItems();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        // Logged on every profile-ready delivery, before the badges are refreshed.
        Analytics.logEvent("Show Tab Settings");

        updateBadges();
    }

    private void updateBadges() {
        // The profile can arrive before onViewCreated binds the holders; the badges are then
        // filled on a later onItemChanged or profile-ready call.
        if (profileItem == null)
            return;

        ProfileUpdate profile = getLegacyProfile();
        profileItem.setUserName(profile.getDisplayName());
        profileItem.setUserId(profile.getUserId());
        // The privilege mark follows ProfileHelper.meetsScoreThreshold on the legacy profile.
        profileItem.setPrivilege(ProfileHelper.meetsScoreThreshold(profile));

        // A badge shows its count as text and is visible only above zero: 1 shows "1", while 0
        // hides it.
        int profileCount = ProfileFlags.countMissingRequired(profile);
        chatItem.setBadge(String.valueOf(profileCount), profileCount > 0);

        int voipCount = ProfileFlags.countMissingBit8(profile);
        voipItem.setBadge(String.valueOf(voipCount), voipCount > 0);

        int accountCount = ProfileFlags.countMissingSecondary(profile);
        accountItem.setBadge(String.valueOf(accountCount), accountCount > 0);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Key events are never consumed.
        return false;
    }

    @Override
    public void onItemSelected(EventListener listener) {
        // Only stores the listener that will receive this fragment's events.
        this.listener = listener;
    }

    @Override
    public void onEvent(Object sender, int eventId, Object data) {
    }

    private void bindViews() {
        profileItem = new UserProfileHolder(getView().findViewById(R.id.viewProfile));
        shareItem = new SettingsImageHolder(getView().findViewById(R.id.viewShareApp));
        accountItem = new SettingsImageHolder(getView().findViewById(R.id.viewAccountManage));
        voipItem = new SettingsImageHolder(getView().findViewById(R.id.viewVoip));
        logoutButton = new ButtonViewHolder(getView().findViewById(R.id.viewLogout));
        notificationsItem = new SettingsImageHolder(getView().findViewById(R.id.viewNotifications));
        languagesItem = new SettingsImageHolder(getView().findViewById(R.id.viewLanguages));
        aboutItem = new SettingsImageHolder(getView().findViewById(R.id.viewAbout));
        chatItem = new SettingsImageHolder(getView().findViewById(R.id.viewChatSettings));
        advancedItem = new SettingsImageHolder(getView().findViewById(R.id.viewAdvancedOptions));
        headerText = (TextView) getView().findViewById(R.id.txtHeader);

        // The helper reports repeated header taps to headerClickListener.
        new RepeatClickHelper(headerText, headerClickListener, 5000, 5);
    }

    private RepeatClickHelper.RepeatClickListener headerClickListener = new RepeatClickHelper.RepeatClickListener() {
        @Override
        public void onRepeatClick(View view) {
            // Repeat-clicks are dropped while the share throttle runs.
            if (getClickThrottle().isRunning())
                return;

            // Event 2 is sent only when the tapped view is the header and a listener exists.
            if (view.getId() == headerText.getId() && listener != null)
                listener.onEvent(FragmentSettingsNew.this, 2, null);
        }
    };

    private void setupItems() {
        headerText.setText(ProgramAccess.getStringById(R.string.settings));

        notificationsItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_notification));
        notificationsItem.setText(ProgramAccess.getStringById(R.string.notifications));
        languagesItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_language));
        languagesItem.setText(ProgramAccess.getStringById(R.string.app_language2));
        accountItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_account_management));
        accountItem.setText(ProgramAccess.getStringById(R.string.account_management));
        voipItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_voice_video_call));
        voipItem.setText(ProgramAccess.getStringById(R.string.voice_and_video_calling));
        shareItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_share));
        shareItem.setText(ProgramAccess.getStringById(R.string.share_with_friends));
        shareItem.getTextWidget().setTypeface(Typeface.DEFAULT_BOLD);
        aboutItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_about));
        aboutItem.setText(ProgramAccess.getStringById(R.string.about));
        advancedItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_developer));
        advancedItem.setText(ProgramAccess.getStringById(R.string.other_settings));
        chatItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_chat));
        chatItem.setText(ProgramAccess.getStringById(R.string.chat_settings));

        logoutButton.setBackgroundColor(R.color.transparent);
        logoutButton.setDividerVisible(false);
        logoutButton.setButtonText(ProgramAccess.getStringById(R.string.logout));
        logoutButton.setButtonBackground(R.drawable.skin_btn_red);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, logout neither logs the analytics event nor sends event 6.
                if (listener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Action", "Logout");
                    Analytics.logEventWithParams("Action Tab Settings", map);
                    listener.onEvent(FragmentSettingsNew.this, 6, null);
                }
            }
        });

        // This fragment handles clicks on every row, including the share row through setNextClick,
        // and onClick tells the rows apart by view id.
        advancedItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        profileItem.setOnClickListener(this);
        notificationsItem.setOnClickListener(this);
        languagesItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        voipItem.setOnClickListener(this);
        chatItem.setOnClickListener(this);
        shareItem.setNextClick(this, true);
    }

    @Override
    public int getListSize() {
        // Returns the NEW_SETTINGS tab id from ActivityNavigationSettings, not a count of items.
        return ActivityNavigationSettings.SettingsTab.NEW_SETTINGS.getTabId();
    }

    @Override
    public void onItemChanged(Object item) {
        // Any item that is not a ProfileUpdate throws ClassCastException; the stored profile is
        // then redrawn by updateBadges.
        setProfileData((ProfileUpdate) item);
        updateBadges();
    }

    @Override
    public void onClick(View view) {
        // While the throttle runs after a share, every row tap is dropped.
        if (getClickThrottle().isRunning())
            return;

        // Row ids map to events: profile 1, languages 5, notifications 4, account 9, voip 12,
        // about 7, advanced 8, chat 14. Share is handled locally without the listener, and a view
        // matching no row does nothing.
        if (view.getId() == profileItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 1, null);
            return;
        } else if (view.getId() == languagesItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 5, null);
            return;
        } else if (view.getId() == shareItem.getId()) {
            onShareAppClicked();
            return;
        } else if (view.getId() == notificationsItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 4, null);
            return;
        } else if (view.getId() == accountItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 9, null);
            return;
        } else if (view.getId() == voipItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 12, null);
            return;
        } else if (view.getId() == aboutItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 7, null);
            return;
        } else if (view.getId() == advancedItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 8, null);
            return;
        } else if (view.getId() == chatItem.getId()) {
            if (listener != null)
                listener.onEvent(this, 14, null);
            return;
        }
    }

    private void onShareAppClicked() {
        // A blocked program controller stops sharing before any login check.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        boolean needLogin = false;
        try {
            // If the login lookup throws, the exception is logged and needLogin stays false, so
            // the user goes to the general share.
            needLogin = !ServerRegistry.isLoggedIn();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }

        if (needLogin)
            showShareDialog();
        else
            shareViaOther();
    }

    private void shareViaOther() {
        // Logs Source=Other, then passes the current profile session, which may be null, to the
        // share helper.
        Map<String, String> map = new HashMap<>();
        map.put("Action", "Share App");
        map.put("Source", "Other");
        Analytics.logEventWithParams("Action Tab Settings", map);

        ProfileSession profile = getProfileSession();
        AppInfo.ShareHelper.share(getActivity(), profile);
    }

    private void shareViaFacebook() {
        final FragmentActivity activity = getActivity();
        // When there is no activity or the invite dialog cannot be shown, nothing happens, not
        // even the analytics event.
        if (activity != null && AppInviteDialog.canShow()) {
            Map<String, String> map = new HashMap<>();
            map.put("Action", "Share App");
            map.put("Source", "Facebook");
            Analytics.logEventWithParams("Action Tab Settings", map);

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://app.example/images/app-logo.png")
                    .build();

            AppInviteDialog.show(activity, content);
        }
    }

    private void showShareDialog() {
        // Only one share dialog at a time; a second call while it is showing returns at once.
        if (dialogHolder != null) {
            return;
        }

        // The host comes from the program controller's current activity rather than getActivity().
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null) {
            return;
        }

        // A new dialog is also refused while the throttle from an earlier share is still running.
        if (getClickThrottle().isRunning())
            return;

        dialogView = new DialogView(activity);
        dialogView.setContent(new ShareModeController(activity, new ShareModeController.ShareModeListener() {
            @Override
            public void onFacebookShare() {
                shareViaFacebook();
                // Either choice starts the throttle, which blocks row taps and new dialogs until
                // it stops, and then dismisses the dialog.
                getClickThrottle().start();
                if (dialogHolder != null) {
                    dialogHolder.dismiss();
                }
            }

            @Override
            public void onOtherShare() {
                shareViaOther();
                getClickThrottle().start();
                if (dialogHolder != null) {
                    dialogHolder.dismiss();
                }
            }
        }).getView());
        // The cancel button is given a null listener.
        dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
        dialogView.setTitle(activity.getResources().getString(R.string.share_with_friends));
        dialogView.setColorScheme(DialogView.ColorScheme.WhiteVocabs);
        dialogHolder = DialogHelper.showDialogView((Context) activity, dialogView);
        // On dismiss the dialog view is released and both fields are cleared, so a later
        // showShareDialog can build a fresh dialog.
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogView != null) {
                    dialogView.release();
                }
                dialogView = null;
                dialogHolder = null;
            }
        });
    }

    public void triggerShareClick() {
        if (shareItem != null) {
            // Simulates a tap on the share row's item view; does nothing before bindViews has
            // created shareItem.
            shareItem.getItemView().performClick();
        }
    }
}
