/*
 * Shows and keeps current a settings screen with three verification rows (phone, email, identity
 * document), a trust-score bar, a title line and a button that opens a fixed web page in the
 * in-app browser. Views are found in onViewCreated and styled once by setupViews. After that,
 * refreshStatus reads the legacy profile and hands it to one bind method per row whenever the
 * profile becomes ready or changes. Row buttons, menus and details links arrive through
 * ActionItemHolder callbacks and lead to verification activities, popup menus or a reason dialog,
 * while long presses open a menu that forces a row's state through the override fields. Results
 * the host must act on (back, verify email, seen-feature updates, loading) are sent as numbered
 * events to the registered EventListener.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.ActionItemHolder;
import com.zenvitor.language.android.controllers.ButtonViewHolder;
import com.zenvitor.language.android.controllers.TrustScoreHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.PhoneInfo;
import com.zenvitor.language.android.entities.profile.ProfileDateAddress;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileLabels;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.language.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment that is its own click, long-click and ActionItemHolder listener, so every row sends
 * its events back here, where they are told apart by comparing view ids with each holder's id. At
 * most one popup menu and one tracked dialog are open at a time; the contextMenu and dialogHolder
 * fields hold them.
 */
@Deprecated
public class FragmentSettingsTrustAndConfirmation extends HPFragment  implements View.OnClickListener, View.OnLongClickListener, EventListener, ItemListener, ActionItemHolder.ActionListener {

    /** UI */
    private LayoutInflater inflater;
    /**
     * Receives this fragment's numbered events: 0 back, 1 verify email from the email menu, 2
     * seen-feature flags changed, 3 loading state with a Boolean value. It is null until
     * onItemSelected runs, and every send checks for null, so events before that are dropped.
     */
    private EventListener listener;
    /**
     * Italic default typeface, built lazily by getTypeface and shared by every summary line.
     */
    private Typeface typeface;
    private TextView headerText;
    private View backButton;
    /**
     * Non-null while a popup menu is open. Every show method returns early when it is set, and the
     * menu's onDismissed callback, an empty menu or a failed show sets it back to null.
     */
    private ContextMenu2 contextMenu;
    private ActionItemHolder phoneView;
    private ActionItemHolder emailView;
    private ActionItemHolder documentView;
    private ValueItemHolder aboutTrustView;
    private TrustScoreHolder trustLevelView;
    private ButtonViewHolder aboutVerifyView;
    /**
     * Non-null while the reason dialog or a 'not supported' alert is shown. Those paths check it
     * so only one is open, and their dismiss listeners clear it.
     */
    private DialogHolder dialogHolder;

    /** Status */
    private Integer phoneStatusOverride = null;
    /**
     * Null means the bind and menu code read the profile's own email state. A value 0 to 5 chosen
     * in the long-press status menu replaces that state until OFF is chosen. The phone override
     * above and the document override below work the same way.
     */
    private Integer emailStatusOverride = null;
    /**
     * Read by bindDocumentStatus, showReasonDialog and showDocumentMenu, so a forced document
     * state also changes which menu items and dialogs are offered.
     */
    private Integer documentStatusOverride = null;

    /**
     * Keeps the inflater and inflates the screen layout without a parent. Child lookups wait for
     * onViewCreated, when getView() returns this view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_settings_trustandconfirmation, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setupViews, which styles the holders it creates. Neither reads
        // profile data; refreshStatus binds that later.
        initViews();
        setupViews();
    }

    /**
     * Registers the receiver of this fragment's numbered events; a later call replaces the
     * previous receiver.
     */
    @Override
    public void onItemSelected(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps each row's root view in a holder. The holders are used for all later binding and for
     * the id checks in the click callbacks.
     */
    private void initViews() {
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        backButton =  getView().findViewById(R.id.btnBack);
        emailView = new ActionItemHolder(getView().findViewById(R.id.viewEmail));
        phoneView = new ActionItemHolder(getView().findViewById(R.id.viewPhone));
        documentView = new ActionItemHolder(getView().findViewById(R.id.viewDocument));
        aboutTrustView = new ValueItemHolder(getView().findViewById(R.id.viewAboutTrust));
        trustLevelView = new TrustScoreHolder(getView().findViewById(R.id.viewTrustLevel));
        aboutVerifyView = new ButtonViewHolder(getView().findViewById(R.id.viewAboutVerify));
    }

    /**
     * Sets the labels, icons and listeners that do not depend on profile state. Text and colours
     * that do depend on it are overwritten by the bind methods on every refresh. The phone, email
     * and document rows register this fragment for both long clicks and ActionItemHolder actions.
     */
    private void setupViews() {
        //Header view
        headerText.setText(ProgramAccess.getStringById(R.string.trust_and_confirmation));
        backButton.setOnClickListener(this);

        //Verify mobile phone
        phoneView.resetState();
        // The value text set here is only a placeholder; bindPhoneStatus replaces it with the
        // formatted number when one exists.
        phoneView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_phone));
        phoneView.setValueText(ProgramAccess.getStringById(R.string.phone_number));
        phoneView.setOnLongClickListener(this);
        phoneView.setActionListener(this);

        //Email address
        emailView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_change_email));
        emailView.setValueText(ProgramAccess.getStringById(R.string.email));
        emailView.setOnLongClickListener(this);
        emailView.setActionListener(this);

        //Document
        documentView.setSummaryImage(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_document));
        documentView.setValueText(ProgramAccess.getStringById(R.string.document));
        documentView.setOnLongClickListener(this);
        documentView.setActionListener(this);

        // Trust level
        aboutTrustView.resetState();
        aboutTrustView.setTitleTypeface(Typeface.DEFAULT_BOLD);
        // The trust row shows only its bold, centred title across as many lines as it needs, with
        // the value column hidden.
        aboutTrustView.setValueVisible(false);
        aboutTrustView.setTitle(ProgramAccess.getStringById(R.string.my_trust_level));
        aboutTrustView.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        aboutTrustView.setMultiline(true);
        aboutTrustView.setMaxLines(Integer.MAX_VALUE);

        // About verify view
        aboutVerifyView.setBackgroundColor(R.color.transparent);
        aboutVerifyView.setDividerVisible(false);
        aboutVerifyView.setButtonText(ProgramAccess.getStringById(R.string.why_verify_my_account));
        aboutVerifyView.setButtonBackground(R.drawable.skin_btn_violet);
        // Sends the user to the verification help page through openUrl.
        aboutVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://www.app-site.example/external/tut-about-verification-and-trust/");
            }
        });
    }

    /**
     * Builds a browser intent for the current activity that opens inside the app and shows a back
     * button, and does nothing when no activity is current. The -1 transition override is applied
     * right after starting it, as in the other navigation methods.
     */
    private void openUrl(String url) {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity != null) {
            BrowserIntent br = new BrowserIntent(activity);
            br.setUrl(url);
            br.setOpenExternal(false);
            br.setShowBackButton(true);
            startActivity(br.getIntent());
            activity.overridePendingTransition(-1, -1);
        }
    }

    @Override
    public int getListSize() {
        // Returns this tab's id from the settings navigation enum rather than a count of items.
        return ActivityNavigationSettings.SettingsTab.TRUST_AND_CONFIRMATION.getTabId();
    }

    @Override
    public void onItemChanged(Object data) {
        // Casts the value to ProfileUpdate, so any other type throws ClassCastException. The
        // profile is handed to setProfileData first so that refreshStatus reads the new data
        // through getLegacyProfile.
        setProfileData((ProfileUpdate) data);
        refreshStatus();
    }

    /** Overrides */
    @Override
    protected void onProfileReady(ProfileSession profileSession) {
        // Logs the screen-shown analytics event each time the profile becomes ready, then binds
        // all rows.
        super.onProfileReady(profileSession);
        Analytics.logEvent("Show Account Manage");
        refreshStatus();
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {

        //intercept back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and reported to the listener as event 0 instead of being passed on.
            // Every other key returns false so normal handling continues.
            notifyBack();
            return true;
        }

        return false;
    }

    /** Functions */

    private void refreshStatus() {
        // If refreshStatus is called before initViews has built the holders, this check turns it
        // into a no-op.
        if (documentView == null)
            return;
        // Every bind below reads this same profile object, and the email bind can write a
        // seen-feature bit into it.
        ProfileUpdate i = getLegacyProfile();

        //Trust level
        trustLevelView.setLevel(ProfileHelper.computeScore((HasCounter) i));

        //Email status
        bindEmailStatus(i);

        //Phone status
        bindPhoneStatus(i);

        //Document status
        bindDocumentStatus(i);
    }

    //Buttons
    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener; the rows use their holders' callbacks
        // instead.
        if (view.getId() == backButton.getId())
            notifyBack();
    }

    /**
     * Sends event 0 with no value. With no listener the back press is swallowed and nothing
     * happens.
     */
    private void notifyBack() {
        if (listener != null)
            listener.onEvent(this, 0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the screen stops, ORs bits 0x80, 0x40 and 0x100 into the profile's seen features.
        // These are the bits the ProfileFlags badge counters are named after. A null profile is
        // skipped.
        ProfileUpdate i = getLegacyProfile();
        if (i != null) {
            // Example: seen features 0x40 become 0x1C0, because 0x80 and 0x100 are added. The
            // value differs, so it is stored and event 2 is sent. A value of 0x1C0, or any value
            // already holding all three bits, is left as is and nothing is sent.
            int flags = i.getSeenFeatures();
            if ((flags & 0x80) == 0)
                flags |= 0x80;
            if ((flags & 0x40) == 0)
                flags |= 0x40;
            if ((flags & 0x100) == 0)
                flags |= 0x100;

            // Comparing with the stored value means the profile is written and event 2 raised only
            // when at least one bit was missing.
            if (i.getSeenFeatures() != flags) {
                i.setSeenFeatures(flags);
                if (listener != null)
                    listener.onEvent(this, 2, null);
            }
        }
    }


    /** Email **/
    private void bindEmailStatus(ProfileUpdate i) {
        // A non-null override from the status menu takes precedence over the profile's email
        // state.
        int status = emailStatusOverride != null ? emailStatusOverride : i.getEmailState();
        int menesyBit80 = ProfileFlags.countMissingBit80(i);
        // An approved email clears its own badge. Bit 0x80 is written into the profile's seen
        // features and the shown count is forced to zero. For example, a count of 2 with status 1
        // shows no badge, while the same count with status 0 shows '2'.
        if (menesyBit80 > 0 && status == 1) {
            i.setSeenFeatures(i.getSeenFeatures() | 0x80);
            menesyBit80 = 0;
        }
        emailView.setBadge(String.valueOf(menesyBit80), menesyBit80 > 0);

        // A null or empty address shows the generic label in black; a real address shows in
        // purple. Case 3 below may overwrite both.
        String email = i.getEmail();
        if (TextUtils.isEmpty(email)) {
            emailView.setValueText(ProgramAccess.getStringById(R.string.email));
            emailView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_black1));
        } else {
            emailView.setValueText(email);
            emailView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_purple2));
        }
        // The provide button, state icon and context-menu trigger start hidden, so each case turns
        // on only what it needs. A status outside 0 to 5 leaves all three hidden.
        emailView.setProvideVisible(false);
        emailView.setVerifyStateVisible(false);
        emailView.setContextMenuVisible(false);

        // Only statuses 0 and 1, plus 3 when the address details are current, enable the context
        // menu. Those are the states for which showEmailMenu adds items.
        switch (status) {
            case 0: // not verified
                emailView.setContextMenuVisible(true);
                emailView.setSummaryText(ProgramAccess.getStringById(R.string.not_verified));
                emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                break;
            case 1: // approved
                emailView.setContextMenuVisible(true);
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                emailView.setSummaryText(ProgramAccess.getStringById(R.string.verified));
                emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_green3));
                break;
            case 2: // does not exist
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                emailView.setSummaryText(ProgramAccess.getStringById(R.string.not_verified));
                emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                break;
            case 3: // based on phone
                ProfileDateAddress emailDetails = i.getEmailDetails();
                // Details that are blank, or dated before the session policy's minimum date, are
                // treated as absent: the row falls back to the generic label with a provide button
                // and an empty summary. Otherwise the address from the details is shown in purple
                // as not verified, with the context menu available.
                if (emailDetails.isBlank() || emailDetails.getDateTime() < getProfileSession().getPolicy().getMinDateTime()) {
                    emailView.setValueText(ProgramAccess.getStringById(R.string.email));
                    emailView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_black1));
                    emailView.setProvideVisible(true);
                    emailView.setSummaryText("");
                    emailView.setContextMenuVisible(false);
                    emailView.setVerifyStateVisible(false);
                } else {
                    emailView.setValueText(emailDetails.getAddress());
                    emailView.setContextMenuVisible(true);
                    emailView.setVerifyStateVisible(true);
                    emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                    emailView.setSummaryText(ProgramAccess.getStringById(R.string.not_verified));
                    emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                    emailView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_purple2));
                }
                break;
            case 4: // someone else's email
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                emailView.setSummaryText(ProgramAccess.getStringById(R.string.not_verified));
                emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                break;
            // Wrong gets its own icon and a red summary, while 2 and 4 share the grey not-verified
            // look.
            case 5: // wrong
                emailView.setVerifyStateVisible(true);
                emailView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                emailView.setSummaryText(ProgramAccess.getStringById(R.string.not_verified));
                emailView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                break;
        }
    }

    /** Phone **/
    private void bindPhoneStatus(ProfileUpdate i) {
        // Unlike the email badge, the phone count is shown as is and nothing is written to the
        // profile.
        int menesyBit40 = ProfileFlags.countMissingBit40(i);
        phoneView.setBadge(String.valueOf(menesyBit40), menesyBit40 > 0);

        // A null or blank phone shows the generic label. Otherwise the digits of the country code,
        // and the code joined with the number, are passed to PhoneUtils.formatPhone, and its
        // result is shown in purple.
        PhoneInfo phoneInfo = i.getPhone();
        if (phoneInfo == null || phoneInfo.isBlank()) {
            phoneView.setValueText(ProgramAccess.getStringById(R.string.phone_number));
            phoneView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_black1));
        } else {
            phoneView.setValueText(PhoneUtils.formatPhone(PhoneUtils.parseDigits(phoneInfo.getCode()), phoneInfo.getCode() + phoneInfo.getNumber(), null));
            phoneView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_purple2));
        }
        // These resets come before the switch, so a state change never leaves an icon or button
        // from the previous bind visible.
        phoneView.setProvideVisible(false);
        phoneView.setVerifyStateVisible(false);
        phoneView.setContextMenuVisible(false);


        // Same override rule as for email: a forced value replaces the profile's phone state.
        int status = phoneStatusOverride != null ? phoneStatusOverride : i.getPhoneState();
        switch (status) {
            // No phone at all: only the provide button shows, with an empty summary.
            case 0: // none
                phoneView.setProvideVisible(true);
                phoneView.setSummaryText("");
                break;
            case 1: // approved
                phoneView.setVerifyStateVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                phoneView.setSummaryText(ProgramAccess.getStringById(R.string.verified));
                phoneView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_green3));
                break;
            // Every handled status except 1 shows the provide button, so a number can be attached
            // again; only approved hides it.
            case 2: // does not exist
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_not_verified));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getStringById(R.string.phone_not_exist));
                phoneView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                break;
            case 3: // disabled
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                phoneView.setVerifyStateVisible(true);
                // The literal 5 is inserted into the localized format string for the disabled
                // message.
                phoneView.setSummaryText(String.format(ProgramAccess.getStringById(R.string.disabled_for_mask_minutes), String.valueOf(5)));
                phoneView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                break;
            case 4: // someone else's phone
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getStringById(R.string.someones_phone));
                phoneView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                break;
            case 5: // wrong
                phoneView.setProvideVisible(true);
                phoneView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                phoneView.setVerifyStateVisible(true);
                phoneView.setSummaryText(ProgramAccess.getStringById(R.string.wrong));
                phoneView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                break;
        }
    }

    /** Document **/
    private void bindDocumentStatus(ProfileUpdate i) {
        // Same badge handling as for phone: the count is shown without touching the profile.
        int menesyBit100 = ProfileFlags.countMissingBit100(i);
        documentView.setBadge(String.valueOf(menesyBit100), menesyBit100 > 0);

        // The details link is hidden by default. Only rejected, requires-attention and wrong show
        // it, which are the same states showReasonDialog accepts.
        documentView.setSummaryDetailsVisible(false);
        documentView.setProvideVisible(false);
        documentView.setVerifyStateVisible(false);
        documentView.setContextMenuVisible(false);

        // A forced document state from the status menu takes precedence over the profile's own
        // value.
        int status = documentStatusOverride != null ? documentStatusOverride : i.getDocState();
        int documentType = i.getDocType();

        // Any status other than none shows the document kind in purple: type 1 identity card, 2
        // passport, 4 driver license, 8 others, and any other value the generic label. With status
        // 0 the type is ignored and the generic label shows in black.
        if (status != 0) {
            documentView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_purple2));
            if (documentType == 1)
                documentView.setValueText(ProgramAccess.getStringById(R.string.identity_card));
            else if (documentType == 2)
                documentView.setValueText(ProgramAccess.getStringById(R.string.passport));
            else if (documentType == 4)
                documentView.setValueText(ProgramAccess.getStringById(R.string.driver_license));
            else if (documentType == 8)
                documentView.setValueText(ProgramAccess.getStringById(R.string.others));
            else
                documentView.setValueText(ProgramAccess.getStringById(R.string.document));
        } else {
            documentView.setValueTextResource(ProgramAccess.getColorById(R.color.lrp_black1));
            documentView.setValueText(ProgramAccess.getStringById(R.string.document));
        }

        // Only 3, 4 and 5 enable the context menu, matching the states for which showDocumentMenu
        // adds items.
        switch (status) {
            case 0: // none
                documentView.setProvideVisible(true);
                documentView.setSummaryText("");
                break;
            case 1: // approved
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_verified));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getStringById(R.string.verified));
                documentView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_green3));
                break;
            // Waiting for review shows no provide button and no menu, so nothing can be
            // resubmitted from this row until the state changes.
            case 2: // waiting for review
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_review));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getStringById(R.string.waiting_for_review));
                documentView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_gray3));
                break;
            case 3: // rejected
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_rejected));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getStringById(R.string.your_doc_has_been_rejected));
                documentView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
            case 4: // requires attention
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_missing));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getStringById(R.string.your_doc_has_been_requires_attention));
                documentView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
            case 5: // wrong
                documentView.setVerifyStateBitmap(ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_verify_status_wrong));
                documentView.setVerifyStateVisible(true);
                documentView.setSummaryText(ProgramAccess.getStringById(R.string.your_doc_is_wrong));
                documentView.setSummaryTypeface(getTypeface(), ProgramAccess.getColorById(R.color.lrp_red1));
                documentView.setSummaryDetailsVisible(true);
                documentView.setContextMenuVisible(true);
                break;
        }
    }

    /**
     * Sends event 3 with the Boolean as its value. It brackets the background support lookup in
     * showDocumentMenu.
     */
    private void notifyLoadingChanged(boolean loading) {
        if (listener != null)
            listener.onEvent(this, 3, loading);
    }

    /** Click events */
    @Override
    public boolean onLongClick(View v) {
        // A long press on any of the three rows opens the status-forcing menu for that row and
        // consumes the press. Other views return false.
        if (v.getId() == emailView.getId()) {
            showFieldMenu(emailView.getItemView());
            return true;
        } else if (v.getId() == phoneView.getId()) {
            showFieldMenu(phoneView.getItemView());
            return true;
        } else if (v.getId() == documentView.getId()) {
            showFieldMenu(documentView.getItemView());
            return true;
        }
        return false;

    }

    /**
     * Routes the provide button to the matching verification flow by comparing the row's id with
     * each holder's id.
     */
    @Override
    public void onProvideClick(View v) {
        if (v.getId() == emailView.getId()) {
            openAttachEmail();
        } else if (v.getId() == phoneView.getId()) {
            openVerifyPhone();
        } else if (v.getId() == documentView.getId()) {
            openVerifyDocument();
        }
    }

    /**
     * Anchors the row's popup menu at sender, the view that was tapped.
     */
    @Override
    public void onContextMenuClick(View v, View sender) {
        if (v.getId() == emailView.getId()) {
            showEmailMenu(sender);
        } else if (v.getId() == phoneView.getId()) {
            showPhoneMenu(sender);
        } else if (v.getId() == documentView.getId()) {
            showDocumentMenu(sender);
        }
    }

    /**
     * Only the document row reacts here, by showing the rejection reason.
     */
    @Override
    public void onSummaryDetailsClick(View v) {
        if (v.getId() == emailView.getId()) {
        } else if (v.getId() == phoneView.getId()) {
        } else if (v.getId() == documentView.getId()) {
            showReasonDialog();
        }

    }

    /**
     * Shows the reason text from the profile labels with OK and Try again buttons. It returns
     * without a dialog when no activity is current, a dialog is already open, the document status
     * is not 3, 4 or 5, or the labels are null.
     */
    private void showReasonDialog() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null || dialogHolder != null)
            return;

        ProfileUpdate i = getLegacyProfile();
        // The override counts here too, so a forced status can open the dialog with the profile's
        // real labels.
        int status = documentStatusOverride != null ? documentStatusOverride : i.getDocState();
        if (status != 3 && status != 4 && status != 5)
            return;

        ProfileLabels labels = i.getLabels();
        if (labels == null)
            return;

        dialogHolder = DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.reason), labels.getDocMsg(),
                ProgramAccess.getStringById(R.string.ok), null, null, null,
                ProgramAccess.getStringById(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Try again goes through openVerifyDocument, so the blocked, version and
                        // feature-flag checks still apply.
                        openVerifyDocument();
                    }
                });

        // Clearing the field on dismiss is what lets the next tracked dialog open. Without it, the
        // reason dialog and the 'not supported' alerts would stay blocked for the life of the
        // fragment.
        dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogHolder = null;
            }
        });
    }

    /**
     * All three verification flows check in this order. They stop if the controller reports
     * blocked, and stop when no activity is current. They show a generic alert when
     * VersionInfoHandler refuses a null listener, and a 'not supported in your country' alert when
     * the feature flag is set. Only otherwise do they start the target activity.
     */
    private void openAttachEmail() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        // This alert is shown without storing it in dialogHolder, so the single-dialog check does
        // not apply to it.
        if (!VersionInfoHandler.INSTANCE.addListener((VersionInfoHandler.VersionInfoListener) null)) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
            return;
        }

        // Flag 512 blocks email attachment. The alert appears only if no other tracked dialog is
        // open.
        if (FeatureFlags.hasFlag512()) {
            if (dialogHolder == null) {
                dialogHolder = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_this_feature_is_not_supported_in_your_country),
                        ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogHolder = null;
                    }
                });
            }
        } else {
            // Marks the settings activity's overlay as shown before starting the email screen.
            prepareNavigation();
            activity.startActivity(new Intent(activity, ActivityAttachEmail.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Same check order as openAttachEmail, with feature flag 256 blocking document verification.
     */
    private void openVerifyDocument() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (!VersionInfoHandler.INSTANCE.addListener((VersionInfoHandler.VersionInfoListener) null)) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
            return;
        }

        if (FeatureFlags.hasFlag256()) {
            if (dialogHolder == null) {
                dialogHolder = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_this_feature_is_not_supported_in_your_country),
                        ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogHolder = null;
                    }
                });
            }
        } else {
            prepareNavigation();
            activity.startActivity(new Intent(activity, ActivityVerifyDocument.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Same check order as openAttachEmail, with feature flag 128 blocking phone verification.
     */
    private void openVerifyPhone() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        if (!VersionInfoHandler.INSTANCE.addListener((VersionInfoHandler.VersionInfoListener) null)) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_cant_access_content_at_the_moment),
                    ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
            return;
        }

        if (FeatureFlags.hasFlag128()) {
            if (dialogHolder == null) {
                dialogHolder = DialogHelper.showAlert(activity, null, ProgramAccess.getStringById(R.string.sorry_this_feature_is_not_supported_in_your_country),
                        ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                dialogHolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogHolder = null;
                    }
                });
            }
        } else {
            // Only the phone flow resets the phone session state before navigating.
            getProfileSession().getProfileHub().getPhoneAttacher().getState().reset();
            prepareNavigation();
            activity.startActivity(new Intent(activity, ActivityVerifyPhone.class));
            activity.overridePendingTransition(-1, -1);
        }
    }

    /**
     * Acts only when the hosting activity is an ActivityNavigationSettings; any other host, or no
     * host, is left unchanged.
     */
    private void prepareNavigation() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof ActivityNavigationSettings))
            return;
        ActivityNavigationSettings settings = (ActivityNavigationSettings) activity;
        settings.setOverlayShown(true);
    }

    /**
     * Builds the email row's popup from the current email status. It returns early when no
     * activity is current or another menu is open.
     */
    private void showEmailMenu(View sender) {
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null || contextMenu != null)
            return;

        // The purple layouts are shared by all three popups, and onDismissed clears the field so
        // another menu can open.
        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int index) {
                // Item 0 logs the settings action and asks the listener, as event 1, to start
                // email verification. With no listener the tap does nothing, not even the
                // analytics call. Item 1 reopens the attach-email flow.
                if (index == 0) {
                    if (listener != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Verify Email");
                        Analytics.logEventWithParams("Action Tab Settings", params);
                        listener.onEvent(FragmentSettingsTrustAndConfirmation.this, 1, null);
                    }
                } else if (index == 1) {
                    openAttachEmail();
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);

        ProfileUpdate i = getLegacyProfile();
        int status = emailStatusOverride != null ? emailStatusOverride : i.getEmailState();
        // Status 0 offers verify and change; 1 and 3 offer only change. Every other status adds
        // nothing, so the empty check below drops the menu; for example, status 5 gives no popup.
        boolean allowProvideEmail = status == 0;
        if (allowProvideEmail) {
            contextMenu.addItem(0, R.drawable.ic_content_verify, ProgramAccess.getStringById(R.string.verify_email));
        }
        if (allowProvideEmail || status == 1 || status == 3) {
            contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramAccess.getStringById(R.string.change_email));
        }

        // An empty menu is discarded so contextMenu returns to null and later menus can open.
        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            // A failure while showing is logged and the field cleared, so a menu that never
            // appeared does not block later ones.
            try {
                contextMenu.show(activity, sender, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logThrowable(ex);
            }
        }
    }


    private void showPhoneMenu(View sender) {

    }

    /**
     * Popup for the document row; items are added only for statuses 3, 4 and 5.
     */
    private void showDocumentMenu(View sender) {
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null || contextMenu != null)
            return;

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int index) {
                // Item 0 opens a conversation with the support account named in the profile
                // labels. It checks the blocked state again at tap time and does nothing when the
                // labels are missing or the id is empty.
                if (index == 0) {
                    if (ProgramAccess.getProgramController().isBlocked(true))
                        return;
                    ProfileLabels labels = getLegacyProfile().getLabels();
                    if (labels != null) {
                        final String accountId = labels.getSupportUserId();
                        if (!TextUtils.isEmpty(accountId)) {
                            // Loading is reported before the lookup. It is cleared in
                            // onPostExecute whether or not a profile was found.
                            notifyLoadingChanged(true);
                            new io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<String, Integer, ProfileDetails>() {
                                @Override
                                protected ProfileDetails doInBackground(String... params) {
                                    // Runs on BackgroundExecutors.pool and looks the support
                                    // account up by name in the session's profile cache; a null
                                    // result means it was not found.
                                    ProfileDetails i = getProfileSession().getDataAccess().getProfileCache().getProfileByName(params[0]);
                                    return i;
                                }

                                @Override
                                protected void onPostExecute(ProfileDetails i) {
                                    super.onPostExecute(i);
                                    notifyLoadingChanged(false);
                                    // The current activity is read again here, because the lookup
                                    // may end after the user has moved on. With no activity
                                    // current the result is dropped.
                                    final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
                                    if (activity != null) {
                                        // A found profile opens a conversation with it; otherwise
                                        // a short toast tells the user to contact support.
                                        if (i != null) {
                                            ConversationIntent con = new ConversationIntent(activity);
                                            con.setUser(i);
                                            activity.startActivity(con.getIntent());
                                        } else
                                            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.executeOnExecutor(BackgroundExecutors.pool, new String[]{accountId});
                        }
                    }
                } else if (index == 1) {
                    // Provide again enters the document flow with all of its checks.
                    openVerifyDocument();
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);

        ProfileUpdate i = getLegacyProfile();
        int status = documentStatusOverride != null ? documentStatusOverride : i.getDocState();
        // Item 1 (provide again) is added first. Item 0 (have a question) is added only when the
        // labels name a support account. The indexes, not the order of adding, decide what
        // onItemClick does.
        if (status == 3 || status == 4 || status == 5) {
            contextMenu.addItem(1, R.drawable.ic_content_correct, ProgramAccess.getStringById(R.string.provide_doc_again));

            ProfileLabels labels = getLegacyProfile().getLabels();
            if (labels != null && !TextUtils.isEmpty(labels.getSupportUserId()))
                contextMenu.addItem(0, R.drawable.ic_content_support, ProgramAccess.getStringById(R.string.have_a_question));
        }

        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            try {
                contextMenu.show(activity, sender, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logThrowable(ex);
            }
        }
    }

    /**
     * Long-press menu that forces a row's displayed status. It opens only when an activity is
     * current, no menu is open and the settings manager reports its settings enabled.
     */
    private void showFieldMenu(final View view) {
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null || contextMenu != null)
            return;

        if (!getSettingsManager().getSettings().isEnabled())
            return;

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int index) {
                // Index -1, shown as OFF, clears the override so the profile's own value is used
                // again; indexes 0 to 5 set it. Each choice rebinds all rows through
                // refreshStatus. For example, choosing DOC_REJECTED stores 3 and shows the
                // rejected state with its details link and menu.
                if (view.getId() == emailView.getId()) {
                    if (index == -1)
                        emailStatusOverride = null;
                    else
                        emailStatusOverride = index;
                    refreshStatus();
                } else if (view.getId() == phoneView.getId()) {
                    if (index == -1)
                        phoneStatusOverride = null;
                    else
                        phoneStatusOverride = index;
                    refreshStatus();
                } else if (view.getId() == documentView.getId()) {
                    if (index == -1)
                        documentStatusOverride = null;
                    else
                        documentStatusOverride = index;
                    refreshStatus();
                }
            }

            @Override
            public void onDismissed() {
                contextMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menupurple)
                .setItemLayoutId(R.layout.layout_context_menu_itempurple);

        // Item indexes match the case values in the bind methods, so each label forces the state
        // it names.
        if (view.getId() == emailView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "EMAIL_NOT_VERIFIED");
            contextMenu.addItem(1, null, "EMAIL_APPROVED");
            contextMenu.addItem(2, null, "EMAIL_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "EMAIL_BASED_ON_PHONE");
            contextMenu.addItem(4, null, "EMAIL_SOMEONES_EMAIL");
            contextMenu.addItem(5, null, "EMAIL_WRONG");
        } else if (view.getId() == phoneView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "PHONE_NONE");
            contextMenu.addItem(1, null, "PHONE_APPROVED");
            contextMenu.addItem(2, null, "PHONE_DOES_NOT_EXIST");
            contextMenu.addItem(3, null, "PHONE_DISABLED");
            contextMenu.addItem(4, null, "PHONE_SOMEONES_PHONE");
            contextMenu.addItem(5, null, "PHONE_WRONG");
        } else if (view.getId() == documentView.getId()) {
            contextMenu.addItem(-1, null, "OFF");
            contextMenu.addItem(0, null, "DOC_NONE");
            contextMenu.addItem(1, null, "DOC_APPROVED");
            contextMenu.addItem(2, null, "DOC_WAITING_FOR_REVIEW");
            contextMenu.addItem(3, null, "DOC_REJECTED");
            contextMenu.addItem(4, null, "DOC_REQUIRE_ATTENTION");
            contextMenu.addItem(5, null, "DOC_WRONG");
        }

        // Only a view other than the three rows leaves this menu empty. The empty and failure
        // handling is the same as in the other menus, so contextMenu stays null whenever no popup
        // is open.
        if (contextMenu.isEmpty())
            contextMenu = null;
        else {
            try {
                contextMenu.show(activity, view, 0, 0);
            } catch (Exception ex) {
                contextMenu = null;
                AppLogger.logThrowable(ex);
            }
        }
    }

    /**
     * Creates the italic typeface on first use and returns the cached instance afterwards.
     */
    public Typeface getTypeface() {
        if (typeface == null)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        return typeface;
    }

    /** EventListener */
    @Override
    public void onEvent(Object sender, int id, Object value) {

    }

}
