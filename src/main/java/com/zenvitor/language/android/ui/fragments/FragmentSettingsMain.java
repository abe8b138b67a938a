/*
 * Shows the main settings screen as a list of rows whose taps either open a settings activity
 * directly, run the wallet gate, or hand the row's tag to the host callback. Views are bound
 * first, then given icons, text and tags, then filled from the current profile settings by
 * refresh. Refresh runs again when the profile becomes ready, when tab state is restored, when
 * back is pressed and when event 201 arrives. One tag-switching listener serves every tagged row,
 * while share and logout each get their own listener. Dialogs go through the base menu dialog and
 * are closed with onMenuClosed, including the developer password dialog that repeated header taps
 * open.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.UserProfileHolder;
import com.zenvitor.language.android.chatitem.ProfileWrapper;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ShareAppHelper;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.dialogs.ProfileDialogs;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.ui.view.password.PasswordSelector;
import com.zenvitor.language.android.wallet.activate.ActivityWalletActivate;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import java.util.HashMap;
import java.util.Map;

/**
 * Both callback getters narrow the base-class callback objects by casting, so the host must
 * implement SettingsMenuCallback and SettingsTabListener or the first call throws
 * ClassCastException.
 */
public class FragmentSettingsMain extends FragmentAbstractSettings implements PasswordSelector.PasswordSelectedListener {
    public FragmentSettingsMain() {
    }

    /**
     * Row holders are created in bindViews; setupItems and refresh dereference them, which is safe
     * only because onViewCreated calls bindViews first.
     */
    private UserProfileHolder profileItem;
    private SettingsImageHolder notificationsItem;
    private SettingsImageHolder voipItem;
    private SettingsImageHolder shareItem;
    private SettingsImageHolder accountItem;
    private SettingsImageHolder walletItem;
    private SettingsImageHolder languagesItem;
    private SettingsImageHolder chatItem;
    private SettingsImageHolder advancedItem;
    private SettingsImageHolder tutorialsItem;
    private SettingsImageHolder aboutItem;
    private ButtonViewHolder logoutButton;
    private ScrollView scrollView;
    /**
     * Replaced each time the header's repeat-click opens the password dialog; this fragment is its
     * PasswordSelectedListener.
     */
    private PasswordSelector passwordSelector;
    private TextView headerText;

    /**
     * Callbacks for rows this fragment does not open itself: onUserChanged receives the row tag,
     * such as "about" or "tutorials", and refreshProfile runs after a matching developer password.
     */
    public interface SettingsMenuCallback extends HPFragment.FragmentCallbacks {
        void onUserChanged(String key);

        void refreshProfile();
    }

    @Override
    public Object getCallbackTarget() {
        return getSettingsCallback();
    }

    @Override
    public HPFragment.FragmentCallbacks getCallbacks() {
        return getBaseCallback();
    }

    public FragmentSettingsBase.SettingsTabListener getBaseCallback() {
        return (FragmentSettingsBase.SettingsTabListener) super.getCallbacks();
    }

    public FragmentSettingsMain.SettingsMenuCallback getSettingsCallback() {
        return (FragmentSettingsMain.SettingsMenuCallback) super.getCallbackTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so nothing is attached here and the framework attaches the
        // returned view to the container.
        return inflater.inflate(R.layout.fragment_newsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupItems and refresh use the holders created by bindViews, and swapping
        // the calls would throw NullPointerException.
        bindViews(view);
        setupItems();
        refresh();
    }

    @Override
    protected void onRestoreTabState(Bundle savedInstance) {
        super.onRestoreTabState(savedInstance);
        // Refills the rows from the current settings once the base class has restored the tab
        // state.
        refresh();
    }

    @Override
    protected boolean onBackPressed() {
        // Rows are refilled first, then the base class handles back; if it returns false, the menu
        // scrolls to the top of this fragment's view instead. Returning true means back is always
        // consumed here.
        refresh();
        if(!super.onBackPressed())
            scrollView.smoothScrollTo(0, getView().getTop());

        return true;
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        refresh();
    }

    @Override
    void refresh() {
        // Every counted badge follows one rule: the count becomes the text, and the badge is
        // visible only when the count is above zero. For example, 2 on chatItem shows "2", while 0
        // hides the badge.
        ProfileWrapper settings = getSettings();
        profileItem.setUserName(settings.getNameText());
        profileItem.setUserId(settings.getCountryName());
        profileItem.openProfileEditor(settings.getCity());
        profileItem.setPrivilege(settings.isOnline());

        // The chat settings row carries the count of missing required profile fields.
        int profileCount = ProfileFlags.countMissingRequired(settings);
        chatItem.setBadge(String.valueOf(profileCount), profileCount > 0);

        int voipCount = ProfileFlags.countMissingBit8(settings);
        voipItem.setBadge(String.valueOf(voipCount), voipCount > 0);

        int accountCount = ProfileFlags.countMissingSecondary(settings);
        accountItem.setBadge(String.valueOf(accountCount), accountCount > 0);

        // The wallet row's badge comes from countMissingBit8192 on the same settings object.
        int walletCount = ProfileFlags.countMissingBit8192(settings);
        walletItem.setBadge(String.valueOf(walletCount), walletCount > 0);
    }

    private void bindViews(View view) {
        profileItem = new UserProfileHolder(view.findViewById(R.id.viewProfile));
        shareItem = new SettingsImageHolder(view.findViewById(R.id.viewShareApp));
        accountItem = new SettingsImageHolder(view.findViewById(R.id.viewAccountManage));
        walletItem = new SettingsImageHolder(view.findViewById(R.id.viewWallet));
        voipItem = new SettingsImageHolder(view.findViewById(R.id.viewVoip));
        logoutButton = new ButtonViewHolder(view.findViewById(R.id.viewLogout));
        notificationsItem = new SettingsImageHolder(view.findViewById(R.id.viewNotifications));
        languagesItem = new SettingsImageHolder(view.findViewById(R.id.viewLanguages));
        aboutItem = new SettingsImageHolder(view.findViewById(R.id.viewAbout));
        chatItem = new SettingsImageHolder(view.findViewById(R.id.viewChatSettings));
        advancedItem = new SettingsImageHolder(view.findViewById(R.id.viewAdvancedOptions));
        tutorialsItem = new SettingsImageHolder(view.findViewById(R.id.viewTutorials));
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        scrollView = (ScrollView) view.findViewById(R.id.mainScrollView);

        // Repeated taps on the header open the developer password dialog
        new RepeatClickHelper(headerText, headerClickListener, 5000, 5);
    }

    private void setupItems() {
        headerText.setText(ProgramAccess.getStringById(R.string.me));

        // The second argument becomes the view tag that tabClickListener switches on; a tag with
        // no case there ends in onUserChanged.
        profileItem.setNextTag(100, "profile");

        notificationsItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_notification));
        notificationsItem.setText(ProgramAccess.getStringById(R.string.notifications));
        notificationsItem.setNextTag(100, "notifications");

        languagesItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_language));
        languagesItem.setText(ProgramAccess.getStringById(R.string.app_language2));
        languagesItem.setNextTag(100, "languages");

        accountItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_account_management));
        accountItem.setText(ProgramAccess.getStringById(R.string.account_management));
        accountItem.setNextTag(100, "accountManagement");

        walletItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_wallet));
        walletItem.setText(ProgramAccess.getStringById(R.string.wallet));
        walletItem.setNextTag(100, "wallet");

        voipItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_voice_video_call));
        voipItem.setText(ProgramAccess.getStringById(R.string.voice_and_video_calling));
        voipItem.setNextTag(100, "voip");

        shareItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_share));
        shareItem.setText(ProgramAccess.getStringById(R.string.share_with_friends));
        shareItem.getTextWidget().setTypeface(Typeface.DEFAULT_BOLD);
        // The share row gets its own listener instead of a tag, so tabClickListener never receives
        // share taps.
        shareItem.setNextClick(new ShareAppClickListener(), true);

        aboutItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_about));
        aboutItem.setText(ProgramAccess.getStringById(R.string.about));
        aboutItem.setNextTag(100, "about");

        advancedItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_developer));
        advancedItem.setText(ProgramAccess.getStringById(R.string.other_settings));
        advancedItem.setNextTag(100, "others");

        tutorialsItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_tutorial));
        tutorialsItem.setText(ProgramAccess.getStringById(R.string.tutorials));
        tutorialsItem.setNextTag(100, "tutorials");

        chatItem.setImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_settings_chat));
        chatItem.setText(ProgramAccess.getStringById(R.string.chat_settings));
        chatItem.setNextTag(100, "chatSettings");

        logoutButton.setBackgroundColor(R.color.transparent);
        logoutButton.setDividerVisible(false);
        logoutButton.setButtonText(ProgramAccess.getStringById(R.string.logout));
        logoutButton.setButtonBackground(R.drawable.skin_btn_red);
        // Logout logs an "Action Tab Settings" event with Action=Logout, then leaves the rest to
        // the base callback's onSettings.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                map.put("Action", "Logout");
                Analytics.logEventWithParams("Action Tab Settings", map);
                getBaseCallback().onSettings();
            }
        });

        // All ten tagged rows share one listener, and each view's tag decides the action.
        profileItem.setOnClickListener(tabClickListener);
        accountItem.setOnClickListener(tabClickListener);
        walletItem.setOnClickListener(tabClickListener);
        voipItem.setOnClickListener(tabClickListener);
        notificationsItem.setOnClickListener(tabClickListener);
        languagesItem.setOnClickListener(tabClickListener);
        chatItem.setOnClickListener(tabClickListener);
        advancedItem.setOnClickListener(tabClickListener);
        tutorialsItem.setOnClickListener(tabClickListener);
        aboutItem.setOnClickListener(tabClickListener);
    }

    private boolean canOpenWallet(ProfileSession profile) {
        // Without a profile nothing is shown and the wallet stays closed.
        if (profile == null) {
            return false;
        }

        // The completion check runs first, so an incomplete profile sees the completion dialog
        // even when transfers would also be blocked.
        if (isProfileIncomplete(profile)) {
            showProfileIncompleteDialog();
            return false;
        }

        TransferBlockReason transferError;
        // With the feature flag set, the reason is forced to DISABLE_FINANCIAL_UPGRADE_RULE and
        // TransferPolicy is never consulted; otherwise the reason comes from
        // checkTransferAvailability.
        if (FeatureFlags.hasFlag65536()) {
            transferError = TransferBlockReason.DISABLE_FINANCIAL_UPGRADE_RULE;
        } else {
            transferError = null;
        }
        if (transferError == null) {
            transferError = TransferPolicy.checkTransferAvailability();
        }
        // Only ALLOW passes. Any other reason becomes an error dialog whose dismiss action closes
        // the menu. With the flag set, for example, the user sees the
        // DISABLE_FINANCIAL_UPGRADE_RULE dialog and openWallet is never reached.
        if (transferError != TransferBlockReason.ALLOW) {
            showMenuDialog(new WalletDialogFactory()
                    .createTransferErrorView(getContext(),
                            transferError,
                            FragmentSettingsMain.this::onUpgradeDialogDismissed));
            return false;
        }

        return true;
    }

    /**
     * Target of the error dialog's dismiss action; the View argument is unused.
     */
    private void onUpgradeDialogDismissed(View ignored) {
        onMenuClosed();
    }

    /**
     * The completion state the server keeps (regState): only 1 is a completed profile, as ChatRestrictions reads it.
     */
    private boolean isProfileIncomplete(ProfileSession profile) {
        return profile.getProfile().getProfileCompletion() != 1;
    }

    private void showProfileIncompleteDialog() {
        ProfileDialogs builder = new ProfileDialogs();
        showMenuDialog(builder.createCompleteProfileView(getActivity(),
                FragmentSettingsMain.this::onCompleteProfileClick,
                FragmentSettingsMain.this::onProfileLaterClick));
    }

    private void onCompleteProfileClick(View ignored) {
        // Logs with source 3, the same value the profile row passes to
        // showCompleteProfileFromSource.
        ProfileDialogs.logCompleteProfileAction(3);
        onMenuClosed();
        // The menu dialog is closed before the completion activity starts.
        startActivity(new Intent(getActivity(), ActivityCompleteProfile.class));
    }

    private void onProfileLaterClick(View ignored) {
        // Choosing later only logs and closes the dialog; the wallet is not opened.
        ProfileDialogs.logDoLaterAction(3);
        onMenuClosed();
    }

    private void openLanguageSettings() {
        // Each open method returns silently when the fragment is detached and getActivity() is
        // null.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Started from the activity with request code 10, so the result goes to the activity's
        // onActivityResult rather than to this fragment.
        activity.startActivityForResult(ActivitySettings.getLanguagesIntent(activity), 10);
    }

    private void openVoipSettings() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Voip and notification screens are also launched through the activity, but without
        // waiting for a result.
        activity.startActivity(ActivitySettings.getVoipIntent(activity));
    }

    private void openNotificationSettings() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(ActivitySettings.getNotificationsIntent(activity));
    }

    private void openOtherSettings() {
        if (getActivity() == null) {
            return;
        }
        // Other, chat and account screens launch through the fragment's own startActivity.
        startActivity(ActivitySettings.getOthersIntent(getActivity()));
    }

    private void openChatSettings() {
        if (getActivity() == null) {
            return;
        }
        startActivity(ActivitySettings.getChatSettingsIntent(getActivity()));
    }

    private void openAccountSettings() {
        if (getActivity() == null) {
            return;
        }
        startActivity(ActivitySettings.getAccountManagementIntent(getActivity()));
    }

    /**
     * Wallet state 1 (an active financial account) opens the wallet home and any other state opens
     * activation. Callers reach this only after canOpenWallet returned true.
     */
    private void openWallet(ProfileSession profile) {
        if (profile.getProfile().getWalletState() == 1) {
            startActivityFromFactory(ActivityWalletHome::createIntent);
        } else {
            startActivityFromFactory(ActivityWalletActivate::createIntent);
        }
    }

    private class ShareAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // ShareAppHelper receives getActivity(), which is null if the fragment has been
            // detached.
            ShareAppHelper.shareApp(getActivity());
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tags come from setNextTag in setupItems; an untagged view is ignored.
            String tab = (String) view.getTag();
            if (tab == null)
                return;

            // Without a profile session no row reacts, including rows whose action does not read
            // the profile.
            final ProfileSession profile = getProfileSession();
            if (profile == null) {
                return;
            }

            switch (tab) {
                case "profile":
                    // Returns when the completion dialog was shown; otherwise it breaks out and
                    // the "profile" tag goes on to onUserChanged.
                    if (ProfileCompletionDialogs.showCompleteProfileFromSource(getActivity(), getProfileSession(), 3))
                        return;
                    break;
                case "languages":
                    openLanguageSettings();
                    return;
                case "voip":
                    openVoipSettings();
                    return;
                case "notifications":
                    openNotificationSettings();
                    return;
                case "others":
                    openOtherSettings();
                    return;
                case "chatSettings":
                    openChatSettings();
                    return;
                case "accountManagement":
                    openAccountSettings();
                    return;
                case "wallet":
                    // canOpenWallet shows its own dialog when it refuses, so a false result needs
                    // nothing more here.
                    if (canOpenWallet(profile)) {
                        openWallet(profile);
                    }
                    return;
                // "about", "tutorials" and any tag without a case end up in onUserChanged.
                default:
                    break;
            }

            getSettingsCallback().onUserChanged(tab);
        }
    };

    private RepeatClickHelper.RepeatClickListener headerClickListener = new RepeatClickHelper.RepeatClickListener() {
        @Override
        public void onRepeatClick(View view) {
            // A fresh password view is inflated on every trigger, and the new PasswordSelector
            // replaces any earlier one held in passwordSelector.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View passView = inflater.inflate(R.layout.view_dev_pass, null);
            passwordSelector = new PasswordSelector(passView, FragmentSettingsMain.this);
            showMenuDialog(passView);
        }
    };

    @Override
    public void dispatchEvent(int eventId, Bundle data) {
        super.dispatchEvent(eventId, data);
        // Every event goes to the base dispatch first; only 201 also refills the rows.
        if (201 == eventId) {
            refresh();
        }
    }

    @Override
    public void onPasswordSelected(String pass) {
        String serverUrl = SessionManager.getServerUrl();
        // refreshProfile runs only when the entered text equals a non-empty server URL from
        // SessionManager; any other text, or an empty URL, only closes the dialog.
        if (!TextUtils.isEmpty(serverUrl) && pass.equals(serverUrl)) {
            getSettingsCallback().refreshProfile();
        }
        // The dialog closes whether or not the text matched.
        onCancel();
    }

    @Override
    public void onCancel() {
        // Both cancelling and a finished selection end in onMenuClosed.
        onMenuClosed();
    }
}
