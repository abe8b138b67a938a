/*
 * Shows the account's trust and verification screen: email, phone and document rows, a trust score
 * and two informational items. After onViewCreated builds the row holders, refreshViews fills them
 * from the session's ProfileInfo when the profile is ready, when tab state is restored or when
 * request code 201 arrives. Each row's status code comes from the profile unless an override
 * picked from the long-press status menu replaces it. That code also decides which menu items and
 * reason dialog are offered. The dialog and contextMenu fields keep one guarded alert and one
 * popup open at a time, and pausing and tab checks run saveAccountFlags.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ActionItemHolder;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.TrustScoreHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.PhoneInfo;
import com.zenvitor.language.android.entities.profile.ProfileDateAddress;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileLabels;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.rest.request.EmailRequest;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.CentralCallback;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;
import com.zenvitor.language.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class FragmentSettingsTrustAndConfirmationNew extends HPFragment implements View.OnClickListener, View.OnLongClickListener, ActionItemHolder.ActionListener {

    /**
     * Cached italic typeface for the summary lines of all three rows, built lazily by
     * italicTypeface so that repeated refreshes reuse one instance.
     */
    private Typeface _italicTypeface;
    /**
     * Returns the cached italic typeface, creating it from the default typeface on the first call;
     * later calls return that same object.
     */
    public Typeface italicTypeface() {
        if (_italicTypeface == null)
            _italicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        return _italicTypeface;
    }

    /**
     * Inflates the screen layout without attaching it to the container, which leaves attachment to
     * the fragment framework.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_trustandconfirmation, container, false);
    }

    /**
     * Views are looked up and configured only once the layout exists. populateViews uses the
     * holders that initViews creates, so the two calls must keep this order. Status-dependent
     * content is filled later by refreshViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        populateViews();
    }

    /**
     * Row holders created in initViews. They stay null until onViewCreated runs, and refreshViews
     * checks for that before touching them.
     */
    private TextView headerText;
    private View backButton;
    private ActionItemHolder emailView;
    private ActionItemHolder phoneView;
    private ActionItemHolder documentView;
    private ValueItemHolder aboutTrustView;
    private TrustScoreHolder trustLevelView;
    private ButtonViewHolder aboutVerifyView;

    /**
     * Wraps each row of the inflated layout in its holder class. getView() is non-null here
     * because this is only called from onViewCreated, after onCreateView has returned the layout.
     */
    private void initViews() {
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        backButton = (View) getView().findViewById(R.id.btnBack);
        emailView = new ActionItemHolder(getView().findViewById(R.id.viewEmail));
        phoneView = new ActionItemHolder(getView().findViewById(R.id.viewPhone));
        documentView = new ActionItemHolder(getView().findViewById(R.id.viewDocument));
        aboutTrustView = new ValueItemHolder(getView().findViewById(R.id.viewAboutTrust));
        trustLevelView = new TrustScoreHolder(getView().findViewById(R.id.viewTrustLevel));
        aboutVerifyView = new ButtonViewHolder(getView().findViewById(R.id.viewAboutVerify));
    }

    /**
     * Sets the static parts of each row: icon, placeholder label and listeners. The fragment
     * itself handles long presses and action callbacks for all three verification rows, so those
     * callbacks tell the rows apart by comparing view ids. Status-dependent text and indicators
     * are left to the populate methods.
     */
    private void populateViews() {
        headerText.setText(ProgramAccess.getString(R.string.trust_and_confirmation));
        backButton.setOnClickListener(this);

        // Phone
        phoneView.reset();
        phoneView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_phone));
        phoneView.setValueText(ProgramAccess.getString(R.string.phone_number));
        phoneView.setOnLongClickListener(this);
        phoneView.setActionListener(this);

        // Email
        emailView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_change_email));
        emailView.setValueText(ProgramAccess.getString(R.string.email));
        emailView.setOnLongClickListener(this);
        emailView.setActionListener(this);

        // Document
        documentView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_document));
        documentView.setValueText(ProgramAccess.getString(R.string.document));
        documentView.setOnLongClickListener(this);
        documentView.setActionListener(this);

        // About Trust
        aboutTrustView.reset();
        aboutTrustView.setTypeface(Typeface.DEFAULT_BOLD);
        aboutTrustView.setHintVisible(false);
        aboutTrustView.setTitleText(ProgramAccess.getString(R.string.my_trust_level));
        aboutTrustView.setGravity(Gravity.CENTER);
        aboutTrustView.setLinkEnabled(true);
        // Removes the line cap so the trust explanation is shown in full, however long it is.
        aboutTrustView.setMaxLines(Integer.MAX_VALUE);

        // About Verify
        aboutVerifyView.setBackgroundColor(R.color.transparent);
        aboutVerifyView.setDividerVisible(false);
        aboutVerifyView.setButtonText(ProgramAccess.getString(R.string.why_verify_my_account));
        aboutVerifyView.setButtonBackground(R.drawable.skin_btn_violet);
        // The explanation button opens a fixed page in the in-app browser through openUrl.
        aboutVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://www.lingua-app.example/external/tut-about-verification-and-trust/");
            }
        });
    }

    /**
     * Starts the app's browser activity for the given address inside the app, not in an external
     * browser, with a back button shown. Returns silently when the fragment is detached, because
     * getActivity() is then null.
     */
    private void openUrl(String _url) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        BrowserIntent intent = new BrowserIntent(activity);
        intent.setUrl(_url);
        intent.setOpenExternal(false);
        intent.setShowBackButton(true);
        startActivity(intent.getIntent());
        activity.overridePendingTransition(-1, -1);
    }

    /**
     * Called once the session profile is available. It logs the screen view and then fills all
     * rows from that profile.
     */
    @Override
    protected void onProfileReady(ProfileSession _myProfile) {
        super.onProfileReady(_myProfile);
        Analytics.logEvent("Show Account Manage");
        refreshViews();
    }

    /**
     * Recomputes the trust score and redraws the three rows from the current ProfileInfo. It runs
     * from onProfileReady, onRestoreTabState, dispatchEvent and the status menu. The documentView
     * null check skips the work while initViews has not yet created the holders. Each populate
     * method hides its indicators before showing the ones for the current status, so repeated
     * calls do not leave stale status icons.
     */
    private void refreshViews() {
        if (documentView == null)
            return;
        ProfileInfo pi = getProfileSession().getProfileInfo();
        trustLevelView.setLevel(ProfileHelper.computeScore(pi));
        populateEmail(pi);
        populatePhone(pi);
        populateDocument(pi);
    }

    /**
     * Only the back button is routed here; row actions arrive through the ActionListener callbacks
     * instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            goBack();
        }
    }

    /**
     * Asks the hosting callback target to navigate back, and does nothing when there is no target.
     * The cast expects the target to implement FragmentCallbacksTab.
     */
    private void goBack() {
        FragmentCallbacksTab callbacks = (FragmentCallbacksTab) getCallbackTarget();
        if (callbacks != null) {
            callbacks.goBack(this);
        }
    }

    /**
     * Writes the seen-feature bits before the base class decides whether there are unsaved
     * changes.
     */
    @Override
    public boolean hasUnsavedChanges() {
        saveAccountFlags();
        return super.hasUnsavedChanges();
    }

    /**
     * Writes the seen-feature bits each time the fragment pauses, after the base class has handled
     * the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveAccountFlags();
    }

    /**
     * Runs the same bit merge as onPause whenever the base class is asked whether tabs are
     * enabled.
     */
    @Override
    protected boolean isTabsEnabled() {
        saveAccountFlags();
        return super.isTabsEnabled();
    }

    /**
     * Rows are refreshed before the base class restores its tab state, so the restored content
     * starts from current profile data.
     */
    @Override
    protected void onRestoreTabState(Bundle savedInstanceState) {
        refreshViews();
        super.onRestoreTabState(savedInstanceState);
    }

    /**
     * Merges bits 0x80, 0x40 and 0x100 into the session's seen-feature mask and saves only when
     * the mask changed. For example, a stored mask of 0x40 becomes 0x1C0; because that differs,
     * the session is updated and an "ActionAccountUpdated" local broadcast is sent. A mask that
     * already holds all three bits leaves nothing to write and sends no broadcast. When
     * createSession returns null, nothing happens.
     */
    private void saveAccountFlags() {
        ProfileUpdate su = SessionManager.createSession(getProfileSession().getProfileInfo());
        if (su != null) {
            int oldFlags = su.getSeenFeatures();
            int flags = oldFlags;
            if ((oldFlags & 0x80) == 0)
                flags |= 0x80;
            if ((oldFlags & 0x40) == 0)
                flags |= 0x40;
            if ((oldFlags & 0x100) == 0)
                flags |= 0x100;
            // Comparing against the stored value keeps repeated calls from onPause, isTabsEnabled
            // and hasUnsavedChanges from saving and broadcasting again.
            if (su.getSeenFeatures() != flags) {
                su.setSeenFeatures(flags);
                SessionManager.updateSession(su);
                // Receivers registered with LocalBroadcastManager for this action get the
                // account's user id in the "UserId" extra.
                Intent intent = new Intent("ActionAccountUpdated");
                intent.putExtra("UserId", su.getUserId());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Status codes picked from the long-press status menu. When non-null, they replace the
     * profile's email, phone or document state in the populate methods, in showReasonDialog and in
     * the row menus. Choosing "OFF" (id -1) sets them back to null, so the profile value is used
     * again.
     */
    private Integer phoneOverride = null;
    private Integer emailOverride = null;
    private Integer documentOverride = null;

    /**
     * Draws the email row from the email state code, 0 to 5 (labelled EMAIL_NOT_VERIFIED to
     * EMAIL_WRONG in the status menu), and from the missing-item count given by ProfileFlags.
     */
    private void populateEmail(ProfileInfo _pi) {
        int emailStatus = emailOverride != null ? emailOverride : _pi.getEmailState();
        int countMissing = ProfileFlags.countMissingEmail(_pi);
        // A verified email (state 1) cancels the badge: bit 0x80 is set on the legacy profile and
        // the count is forced to 0. For example, a count of 2 with state 1 shows no badge, while a
        // count of 2 with state 0 shows "2".
        if (countMissing > 0) {
            switch (emailStatus) {
                case 1:
                    getLegacyProfile().setSeenFeatures(_pi.getSeenFeatures() | 0x80);
                    countMissing = 0;
                    break;
            }
        }
        // The count text is set even when it is zero, but the badge is shown only for a count
        // above 0.
        emailView.setBadge(String.valueOf(countMissing), countMissing > 0);
        String emailAddress = _pi.getEmail();
        // An empty or null address shows the generic label in black; a real address is shown in
        // purple.
        if (TextUtils.isEmpty(emailAddress)) {
            emailView.setValueText(ProgramAccess.getString(R.string.email));
            emailView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
        } else {
            emailView.setValueText(emailAddress);
            emailView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
        }
        // All three indicators start hidden, so each case below turns on only what its state
        // needs. A state outside 0 to 5 leaves them hidden.
        emailView.setProvideVisible(false);
        emailView.setVerifyStateVisible(false);
        emailView.setContextMenuVisible(false);
        // Only states 0 and 1, plus state 3 when a pending address is shown, enable the row's
        // context menu. States 2, 4 and 5 show only the not-verified or wrong indicator.
        switch (emailStatus) {
            case 0:
                emailView.setContextMenuVisible(true);
                emailView.setSummaryText(ProgramAccess.getString(R.string.not_verified));
                emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                break;
            case 1:
                emailView.setContextMenuVisible(true);
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                emailView.setSummaryText(ProgramAccess.getString(R.string.verified));
                emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_green3));
                break;
            case 2:
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                emailView.setSummaryText(ProgramAccess.getString(R.string.not_verified));
                emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                break;
            // State 3 shows the stored date address as not yet verified when that address is not
            // blank and its timestamp is at or after the limit from the session preferences.
            // Otherwise the row falls back to the generic label, the provide action and an empty
            // summary. For example, a timestamp equal to the limit passes the >= check and the
            // address is shown.
            case 3:
                ProfileDateAddress dateAddress = _pi.getDateAddress();
                if (!dateAddress.isBlank() && dateAddress.getDateTime() >= getProfileSession().getPreferences().getLimit()) {
                    emailView.setValueText(dateAddress.getAddress());
                    emailView.setContextMenuVisible(true);
                    emailView.setVerifyStateVisible(true);
                    emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                    emailView.setSummaryText(ProgramAccess.getString(R.string.not_verified));
                    emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                    emailView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
                } else {
                    emailView.setValueText(ProgramAccess.getString(R.string.email));
                    emailView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
                    emailView.setProvideVisible(true);
                    emailView.setSummaryText("");
                    emailView.setContextMenuVisible(false);
                    emailView.setVerifyStateVisible(false);
                }
                break;
            case 4:
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                emailView.setSummaryText(ProgramAccess.getString(R.string.not_verified));
                emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                break;
            case 5:
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                emailView.setSummaryText(ProgramAccess.getString(R.string.not_verified));
                emailView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                break;
        }
    }

    /**
     * Draws the phone row from the phone state code, 0 to 5 (labelled PHONE_NONE to PHONE_WRONG in
     * the status menu), and from the missing-phone count given by ProfileFlags. Unlike the email
     * row, no state clears the badge here.
     */
    private void populatePhone(ProfileInfo _pi) {
        int countMissing = ProfileFlags.countMissingPhone(_pi);
        phoneView.setBadge(String.valueOf(countMissing), countMissing > 0);
        PhoneInfo phoneInfo = _pi.getPhoneInfo();
        // A present, non-blank number is formatted from the digits of the dialling code plus the
        // code and number joined together. A null or blank PhoneInfo shows the generic label in
        // black.
        if (phoneInfo != null && !phoneInfo.isBlank()) {
            phoneView.setValueText(PhoneUtils.formatPhone(PhoneUtils.parseDigits(phoneInfo.getCode()), phoneInfo.getCode() + phoneInfo.getNumber(), null));
            phoneView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
        } else {
            phoneView.setValueText(ProgramAccess.getString(R.string.phone_number));
            phoneView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
        }
        // Indicators start hidden so that each state below enables only its own.
        phoneView.setProvideVisible(false);
        phoneView.setVerifyStateVisible(false);
        phoneView.setContextMenuVisible(false);
        int status = phoneOverride != null ? phoneOverride : _pi.getPhoneState();
        // Every listed state except 1 keeps the provide action visible so a number can be attached
        // again. State 1 shows only the verified mark.
        switch (status) {
            case 0:
                phoneView.setProvideVisible(true);
                phoneView.setSummaryText("");
                break;
            case 1:
                phoneView.setVerifyStateVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                phoneView.setSummaryText(ProgramAccess.getString(R.string.verified));
                phoneView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_green3));
                break;
            case 2:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getString(R.string.phone_not_exist));
                phoneView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                break;
            case 3:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                phoneView.setVerifyStateVisible(true);
                // The fixed number 5 is filled into the format placeholder of the
                // disabled-for-minutes string.
                phoneView.setSummaryText(String.format(ProgramAccess.getString(R.string.disabled_for_mask_minutes), String.valueOf(5)));
                phoneView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                break;
            case 4:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getString(R.string.someones_phone));
                phoneView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                break;
            case 5:
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getString(R.string.wrong));
                phoneView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                break;
        }
    }

    /**
     * Draws the document row from the document state, 0 to 5 (labelled DOC_NONE to DOC_WRONG in
     * the status menu), and from the document type.
     */
    private void populateDocument(ProfileInfo _pi) {
        int countMissing = ProfileFlags.countMissingDocument(_pi);
        documentView.setBadge(String.valueOf(countMissing), countMissing > 0);
        documentView.setSummaryDetailsVisible(false);
        documentView.setProvideVisible(false);
        documentView.setVerifyStateVisible(false);
        documentView.setContextMenuVisible(false);
        int status = documentOverride != null ? documentOverride : _pi.getDocState();
        int docType = _pi.getDocType();
        // For any non-zero state the row names the document type. Types 1, 2, 4 and 8 map to
        // identity card, passport, driver license and others, and any other type shows the generic
        // label. State 0 keeps the generic label in black.
        if (status != 0) {
            documentView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_purple2));
            if (docType == 1)
                documentView.setValueText(ProgramAccess.getString(R.string.identity_card));
            else if (docType == 2)
                documentView.setValueText(ProgramAccess.getString(R.string.passport));
            else if (docType == 4)
                documentView.setValueText(ProgramAccess.getString(R.string.driver_license));
            else if (docType == 8)
                documentView.setValueText(ProgramAccess.getString(R.string.others));
            else
                documentView.setValueText(ProgramAccess.getString(R.string.document));
        } else {
            documentView.getValueField().setTextColor(ProgramAccess.getColor(R.color.lrp_black1));
            documentView.setValueText(ProgramAccess.getString(R.string.document));
        }
        // Only states 3, 4 and 5 show the details link and the context menu. These are the same
        // states for which showReasonDialog and showDocumentMenu produce content.
        switch (status) {
            case 0:
                documentView.setProvideVisible(true);
                documentView.setSummaryText("");
                break;
            case 1:
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getString(R.string.verified));
                documentView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_green3));
                break;
            case 2:
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_review));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getString(R.string.waiting_for_review));
                documentView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_gray3));
                break;
            case 3:
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_rejected));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getString(R.string.your_doc_has_been_rejected));
                documentView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
            case 4:
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getString(R.string.your_doc_has_been_requires_attention));
                documentView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
            case 5:
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getString(R.string.your_doc_is_wrong));
                documentView.setSummaryTypeface(italicTypeface(), ProgramAccess.getColor(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
        }
    }

    /**
     * Long-pressing one of the three rows opens the status menu anchored on that row's item view
     * and returns true to consume the press. Any other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == emailView.getId()){
            showStatusMenu(emailView.getItemView());
            return true;
        }
        if (v.getId() == phoneView.getId()){
            showStatusMenu(phoneView.getItemView());
            return true;
        }
        if (v.getId() == documentView.getId()){
            showStatusMenu(documentView.getItemView());
            return true;
        }
        return false;
    }

    /**
     * The provide action starts the attach or verification flow of whichever row was pressed; the
     * rows are told apart by comparing view ids.
     */
    @Override
    public void onProvideClick(View v) {
        if (v.getId() == emailView.getId()) {
            onEmailRowSelected();
        } else if (v.getId() == phoneView.getId()) {
            startPhoneVerification();
        } else if (v.getId() == documentView.getId()) {
            startDocumentVerification();
        }
    }

    /**
     * Routes a row's context-menu button to the menu builder for that row, anchoring the popup at
     * the given view.
     */
    @Override
    public void onContextMenuClick(View v, View anchor) {
        if (v.getId() == emailView.getId()) {
            showEmailMenu(anchor);
        } else if (v.getId() == phoneView.getId()) {
            showPhoneMenu(anchor);
        } else if (v.getId() == documentView.getId()) {
            showDocumentMenu(anchor);
        }
    }

    /**
     * Only the document row reaches showReasonDialog; clicks from the email or phone rows do
     * nothing.
     */
    @Override
    public void onSummaryDetailsClick(View v) {
        if (v.getId() != emailView.getId() && v.getId() != phoneView.getId() && v.getId() == documentView.getId()) {
            showReasonDialog();
        }
    }

    /**
     * Alert opened by this screen's guarded paths. While it is non-null, those paths refuse to
     * open another, and each dismiss listener sets it back to null.
     */
    private DialogHolder dialog;
    /**
     * Shows the document rejection reason with an option to try again. Nothing is shown when there
     * is no current activity, another dialog from this screen is open, the document state is not
     * 3, 4 or 5, or the profile has no reason labels.
     */
    private void showReasonDialog() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null || dialog != null)
            return;
        ProfileInfo pi = getProfileSession().getProfileInfo();
        // The override, when set, decides whether a reason is shown, so a forced state of 3 to 5
        // displays whatever reason the profile holds.
        int status = documentOverride != null ? documentOverride : pi.getDocState();
        if (status == 3 || status == 4 || status == 5) {
            ProfileLabels labels = pi.getReason();
            if (labels == null)
                return;
            // The "try again" button restarts document verification through the same checks as the
            // provide action.
            dialog = DialogHelper.showAlert(
                    activity,
                    ProgramAccess.getString(R.string.reason),
                    labels.getDocMsg(),
                    ProgramAccess.getString(R.string.ok), null, null, null,
                    ProgramAccess.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDocumentVerification();
                        }
                    });
            // Clearing the field on dismiss lets the next request open a dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentSettingsTrustAndConfirmationNew.this.dialog = null;
                }
            });
        }
    }

    /** Opens the screen for attaching an email, unless the feature is blocked or unavailable. */
    private void onEmailRowSelected() {
        // isBlocked(true) is checked first, so this method returns before any dialog or screen is
        // opened.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        Activity activity = getActivity();
        if (activity == null)
            return;
        // When addListener(null) returns false, an alert is shown and the attach screen is not
        // opened.
        if (!VersionInfoHandler.INSTANCE.addListener(null)){
            DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return;
        }
        // Block for countries which turned off
        if (FeatureFlags.hasFlag512()) {
            // The field guard keeps a second unsupported-feature alert from opening on top of one
            // that is already open.
            if (dialog != null)
                return;
            dialog =  DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentSettingsTrustAndConfirmationNew.this.dialog = null;
                }
            });
        } else {
            // When the flag is not set, the attach-email activity is started from the host
            // activity.
            activity.startActivity(new Intent(activity, ActivityAttachEmail.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Asks for confirmation, then requests a verification email for the address held in a fresh
     * ProfileUpdate. Returns without a dialog when createSession gives null or the fragment is
     * detached.
     */
    private void sendVerificationEmail() {
        final ProfileUpdate su = SessionManager.createSession(getProfileSession().getProfileInfo());
        final Activity activity = getActivity();
        if (su == null || activity == null)
            return;
        DialogHelper.showAlert(activity, null,
                ProgramAccess.getString(R.string.verify_email),
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Loading is turned on before the request and turned off in every branch
                        // of the callback, and also when building or sending the request throws.
                        setLoading(true);
                        try {
                            SessionManager.fetchStatus(new EmailRequest(getProfileSession().getAppContext(), su.getEmail()), new CentralCallback() {
                                public void onUserList(ErrorCodeResponse _response) {
                                    setLoading(false);
                                    // A null response shows a generic toast. A non-OK error first
                                    // lets the response show its own error, and the toast is used
                                    // only when showError returns false.
                                    if (_response != null) {
                                        if (_response.getError().isOk()) {
                                            DialogHelper.showAlert(activity, null,
                                                    ProgramAccess.getString(R.string.instructionsverify_email_sent_to_your_email),
                                                    getResources().getString(R.string.ok), null, null, null, null, null);
                                        } else {
                                            if (!_response.showError(activity))
                                                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            AppLogger.logThrowable(e);
                            setLoading(false);
                        }
                    }
                },
                null, null,
                getResources().getString(R.string.no), null);
    }

    /**
     * Request code 201 redraws the rows after the base class has handled the event; other codes go
     * only to the base class.
     */
    @Override
    public void dispatchEvent(int requestCode, Bundle data) {
        super.dispatchEvent(requestCode, data);
        if (201 == requestCode)
            refreshViews();
    }

    /**
     * Opens document verification after the same checks as the email flow: a blocked account, the
     * addListener result, then flag 256 for the unsupported-feature alert. The activity comes from
     * the program controller's current activity rather than from getActivity().
     */
    private void startDocumentVerification() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;
        if (!VersionInfoHandler.INSTANCE.addListener(null)){
            DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return;
        }
        // Block for countries which turned off
        if (FeatureFlags.hasFlag256()) {
            if (dialog != null)
                return;
            dialog = DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentSettingsTrustAndConfirmationNew.this.dialog = null;
                }
            });
        } else {
            activity.startActivity(new Intent(activity, ActivityVerifyDocument.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Follows the same sequence as startDocumentVerification, with flag 128 deciding the
     * unsupported-feature alert and the phone verification activity as the target.
     */
    private void startPhoneVerification() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;
        if (!VersionInfoHandler.INSTANCE.addListener(null)){
            DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return;
        }
        // Block for countries which turned off
        if (FeatureFlags.hasFlag128()) {
            if (dialog != null)
                return;
            dialog = DialogHelper.showAlert(activity, null,
                    ProgramAccess.getString(R.string.sorry_this_feature_is_not_supported_in_your_country),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentSettingsTrustAndConfirmationNew.this.dialog = null;
                }
            });
        } else {
            // The phone session state is cleared before phone verification starts.
            getProfileSession().getProfileHub().getPhoneAttacher().getState().clear();
            activity.startActivity(new Intent(activity, ActivityVerifyPhone.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Popup shared by the email, document and status menus. While it is non-null no other menu
     * opens. It is reset on dismiss, when a menu ends up with no items, or when showing it throws.
     */
    private ContextMenu2 contextMenu;
    /**
     * Builds the email row menu from the email state. For example, state 0 gives both "verify
     * email" (id 0) and "change email" (id 1), and states 1 and 3 give only "change email". Any
     * other state gives no items, so the field is cleared and nothing is shown.
     */
    private void showEmailMenu(View _anchor) {
        FragmentActivity activity = getActivity();
        if (activity == null || contextMenu != null)
            return;
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            // Item 0 logs an analytics action and starts sendVerificationEmail; item 1 opens the
            // attach-email flow again.
            public void onItemClick(int _id) {
                if (_id == 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Verify Email");
                    Analytics.logEventWithParams("Action Tab Settings", params);
                    sendVerificationEmail();
                } else if (_id == 1) {
                    onEmailRowSelected();
                }
            }
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);
        ProfileUpdate su = SessionManager.createSession(getProfileSession().getProfileInfo());
        // With no session and no override there is no state to read, so the menu is dropped before
        // any item is added.
        if (su == null && emailOverride == null) {
            contextMenu = null;
            return;
        }
        // The state is read from the ProfileUpdate here, while populateEmail reads it from
        // ProfileInfo; an override takes precedence in both.
        int status = emailOverride != null ? emailOverride : su.getEmailState();
        boolean notVerified = status == 0;
        if (notVerified) {
            // Resend verification email
            contextMenu.addItem(0, R.drawable.ic_content_verify, ProgramAccess.getString(R.string.verify_email));
        }
        // Change email
        if (notVerified || status == 1 || status == 3)
            contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramAccess.getString(R.string.change_email));
        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            // A failure while showing the menu is logged and the field is cleared, so later menu
            // requests are not blocked.
            try {
                contextMenu.show(activity, _anchor, 0, 0);
            } catch (Exception e) {
                contextMenu = null;
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Builds the document row menu, which has items only for states 3, 4 and 5. For those states
     * "provide doc again" (id 1) is added, and "have a question" (id 0) is added only when the
     * reason labels carry a non-empty support user id. Other states leave the menu empty, so
     * nothing is shown.
     */
    private void showDocumentMenu(View _anchor) {
        FragmentActivity activity = getActivity();
        if (activity == null || contextMenu != null)
            return;
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            public void onItemClick(int _id) {
                // Item 0 looks up a profile by the support user id from the reason labels and
                // opens a conversation with it. The lookup runs in doInBackground on
                // BackgroundExecutors.pool. onPostExecute turns loading off, then starts the
                // conversation or shows a toast when no profile was found.
                if (_id == 0) {
                    if (ProgramAccess.getProgramController().isBlocked(true))
                        return;
                    ProfileInfo pi = getProfileSession().getProfileInfo();
                    ProfileUpdate su = SessionManager.createSession(pi);
                    ProfileLabels labels = su.getReason();
                    if (labels == null)
                        return;
                    String email = labels.getSupportUserId();
                    if (TextUtils.isEmpty(email))
                        return;
                    setLoading(true);
                    new AsyncTask<String, Integer, ProfileDetails>() {
                        @Override
                        protected ProfileDetails doInBackground(String... params) {
                            String email = params[0];
                            return FragmentSettingsTrustAndConfirmationNew.this.getProfileSession().getDataAccess().getProfileCache().getProfileByName(email);
                        }
                        @Override
                        protected void onPostExecute(ProfileDetails _details) {
                            super.onPostExecute(_details);
                            setLoading(false);
                            // The current activity is read again when the lookup finishes; if
                            // there is none, the result is dropped.
                            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
                            if (activity == null)
                                return;
                            if (_details != null) {
                                ConversationIntent intent = new ConversationIntent(activity);
                                intent.setUser(_details);
                                activity.startActivity(intent.getIntent());
                            } else {
                                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.executeOnExecutor(BackgroundExecutors.pool, email);
                } else if (_id == 1) {
                    startDocumentVerification();
                }
            }
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);
        // A null ProfileUpdate aborts the menu even when documentOverride is set, because the
        // reason labels are read from it.
        ProfileUpdate su = SessionManager.createSession(getProfileSession().getProfileInfo());
        if (su == null) {
            contextMenu = null;
            return;
        }
        int status = documentOverride != null ? documentOverride : su.getDocState();
        if (status == 3 || status == 4 || status == 5) {

            {
                contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramAccess.getString(R.string.provide_doc_again));
            }
            ProfileLabels labels = su.getReason();
            if (labels != null && !TextUtils.isEmpty(labels.getSupportUserId()))
                contextMenu.addItem(0, R.drawable.ic_content_support, ProgramAccess.getString(R.string.have_a_question));
        }
        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            try {
                contextMenu.show(activity, _anchor, 0, 0);
            } catch (Exception e) {
                contextMenu = null;
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Opens a menu for forcing a row's status code, shown only when the account settings from
     * getSettingsManager() are enabled. Choosing an id stores it in the matching override field
     * and redraws the rows; "OFF" (-1) clears the override. The row is picked by comparing the
     * anchor's id with each holder's id, both when listing items and when handling a click.
     */
    private void showStatusMenu(View _anchor) {
        FragmentActivity activity = getActivity();
        if (activity == null || contextMenu != null)
            return;
        if (!getSettingsManager().getAccountSettings().isEnabled())
            return;
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            public void onItemClick(int _id) {
                if (_anchor.getId() == emailView.getId()) {
                    if (_id == -1)
                        emailOverride = null;
                    else
                        emailOverride = _id;
                    refreshViews();
                } else if (_anchor.getId() == phoneView.getId()) {
                    if (_id == -1)
                        phoneOverride = null;
                    else
                        phoneOverride = _id;
                    refreshViews();
                } else if (_anchor.getId() == documentView.getId()) {
                    if (_id == -1)
                        documentOverride = null;
                    else
                        documentOverride = _id;

                    refreshViews();
                }
            }
            public void onDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);
        // Each row offers -1 followed by codes 0 to 5, in the same order as the cases in its
        // populate method.
        if (_anchor.getId() == emailView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "EMAIL_NOT_VERIFIED");
            contextMenu.addItem(1, null, "EMAIL_APPROVED");
            contextMenu.addItem(2, null, "EMAIL_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "EMAIL_BASED_ON_PHONE");
            contextMenu.addItem(4, null, "EMAIL_SOMEONES_EMAIL");
            contextMenu.addItem(5, null, "EMAIL_WRONG");
        } else if (_anchor.getId() == phoneView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "PHONE_NONE");
            contextMenu.addItem(1, null, "PHONE_APPROVED");
            contextMenu.addItem(2, null, "PHONE_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "PHONE_DISABLED");
            contextMenu.addItem(4, null, "PHONE_SOMEONES_PHONE");
            contextMenu.addItem(5, null, "PHONE_WRONG");
        } else if (_anchor.getId() == documentView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "DOC_NONE");
            contextMenu.addItem(1, null, "DOC_APPROVED");
            contextMenu.addItem(2, null, "DOC_WAITING_FOR_REVIEW");
            contextMenu.addItem(3, null, "DOC_REJECTED");
            contextMenu.addItem(4, null, "DOC_REQUIRE_ATTENTION");
            contextMenu.addItem(5, null, "DOC_WRONG");
        }
        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            try {
                contextMenu.show(activity, _anchor, 0, 0);
            } catch (Exception e) {
                contextMenu = null;
                AppLogger.logThrowable(e);
            }
        }
    }

    private void showPhoneMenu(View _anchor) {
    }

}
