/*
 * Shows the wallet settings tab. It lists the primary account's id, country flag and phone, and
 * whether sending and receiving coins is possible. It also has a user agreement row, a tappable
 * bank name in the info text, and an unlink button. The primary account is the user's first
 * language entry; without one, the rows keep only their labels and unlink is disabled. Values are
 * bound when the view is created and again on profile ready, and connection changes recompute
 * whether unlink is enabled. Back and unlink are reported to the host through TabSelectionListener
 * and WalletSettingsListener.
 */
package com.zenvitor.language.android.wallet.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.ValueViewHolder;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.LanguageEntry;
import com.zenvitor.language.android.entities.profile.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;
import com.zenvitor.language.android.wallet.BooleanCallback;

import java.util.List;

public class FragmentWalletSettings extends HPFragment implements View.OnClickListener, BooleanCallback {

    /**
     * Implemented by the host activity, which fetches the account by this id and finishes with
     * RESULT_OK on success.
     */
    public interface WalletSettingsListener extends ActivityFragmentCallbacks {
        void onUnlink(String accountId);
    }

    private View backButton, additionalActionButton, unlinkButton;
    private ValueItemHolder accountIdRow, countryRow, phoneRow, sendCoinsRow, receiveCoinsRow;
    private SettingsImageHolder userAgreementRow;
    private TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews has to run first, because setupViews and the binding below use the fields it
        // fills.
        bindViews(view);
        setupViews(view);
        // Account info is bound at view creation and again on profile ready. The unlink button's
        // enabled state is also refreshed on connection changes.
        ProfileSession profile = getProfileSession();
        bindWalletInfo(profile);
        updateUnlinkButton(profile);
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btnBack);
        additionalActionButton = root.findViewById(R.id.btnAdditionalAction);
        unlinkButton = root.findViewById(R.id.btnUnlink);
        accountIdRow = new ValueItemHolder(root.findViewById(R.id.viewAccountId));
        countryRow = new ValueItemHolder(root.findViewById(R.id.viewCountry));
        phoneRow = new ValueItemHolder(root.findViewById(R.id.viewPhone));
        sendCoinsRow = new ValueItemHolder(root.findViewById(R.id.viewSendCoins));
        receiveCoinsRow = new ValueItemHolder(root.findViewById(R.id.viewReceiveCoins));
        userAgreementRow = new SettingsImageHolder(root.findViewById(R.id.viewUserAgreement));
        infoText = root.findViewById(R.id.txtInfo);
    }

    private void setupViews(View root) {
        TextView titleView = root.findViewById(R.id.txtToolbarHeader);
        titleView.setText(ProgramAccess.getStringById(R.string.wallet_settings));
        // INVISIBLE hides the action but keeps its space in the toolbar layout.
        additionalActionButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        unlinkButton.setOnClickListener(this);
        userAgreementRow.setOnClickListener(this);
        accountIdRow.setText(ProgramAccess.getStringById(R.string.wb_account_id) + ":");
        accountIdRow.setTypeface(Typeface.DEFAULT_BOLD);
        accountIdRow.hideDivider();
        countryRow.setText(ProgramAccess.getStringById(R.string.country) + ":");
        countryRow.setTypeface(Typeface.DEFAULT_BOLD);
        phoneRow.setText(ProgramAccess.getStringById(R.string.phone) + ":");
        phoneRow.setTypeface(Typeface.DEFAULT_BOLD);
        sendCoinsRow.setText(ProgramAccess.getStringById(R.string.send_coins) + ":");
        sendCoinsRow.setTypeface(Typeface.DEFAULT_BOLD);
        sendCoinsRow.hideDivider();
        receiveCoinsRow.setText(ProgramAccess.getStringById(R.string.receive_coins) + ":");
        receiveCoinsRow.setTypeface(Typeface.DEFAULT_BOLD);
        userAgreementRow.setText(ProgramAccess.getStringById(R.string.user_agreement));
        userAgreementRow.setNextClick(this, true);
        setupBankLink();
    }

    @Override
    protected void onProfileReady(ProfileSession profileSession) {
        super.onProfileReady(profileSession);
        bindWalletInfo(profileSession);
        updateUnlinkButton(profileSession);
    }

    private void updateUnlinkButton(ProfileSession profileSession) {
        // Unlink is enabled only when a session exists and it has a primary account.
        unlinkButton.setEnabled(profileSession != null && getPrimaryAccount(profileSession) != null);
    }

    private void bindWalletInfo(ProfileSession profileSession) {
        // Returns early with no session or no primary account, so every row keeps just its label.
        if (profileSession == null)
            return;
        LanguageEntry primaryAccount = getPrimaryAccount(profileSession);
        if (primaryAccount == null)
            return;
        FlagSet flags = profileSession.getUser().getRestrictions();
        boolean accountLinked = profileSession.getUser().getWalletState() == 1;
        // Both directions are blocked when the wallet state is not 1. Otherwise each direction
        // checks its own restriction flag: 524288 for receiving and 1048576 for sending. Example:
        // state 1 with only 1048576 set shows sending as unable in red and receiving as able.
        boolean blockReceiving = !accountLinked || flags.hasFlag(524288);
        boolean blockTransfer = !accountLinked || flags.hasFlag(1048576);
        sendCoinsRow.setValue(ProgramAccess.getStringById(blockTransfer ? R.string.send_coin_unable : R.string.send_coins_able));
        receiveCoinsRow.setValue(ProgramAccess.getStringById(blockReceiving ? R.string.receive_coins_unable : R.string.receive_coins_able));
        // Only blocked values are recolored red. Able values keep the row's current value color.
        if (blockTransfer)
            sendCoinsRow.setValueColor(ProgramAccess.getColorById(R.color.lrp_red1));
        if (blockReceiving)
            receiveCoinsRow.setValueColor(ProgramAccess.getColorById(R.color.lrp_red1));
        // The same first-entry value that fills this row is what onClick later sends to onUnlink.
        accountIdRow.setValue(primaryAccount.getLanguage());
        LanguageItem item = primaryAccount.getItem();
        // The item's code used here is also compared with country ISO2 codes to pick the flag
        // icon.
        phoneRow.setValue(PhoneUtils.formatPhone(null, item.getNumber(), item.getCode()));
        bindAccountIcon();
        // Visibility follows the local settings on each bind, separately from the enabled state
        // set in updateUnlinkButton.
        unlinkButton.setVisibility(AppConfig.getInstance().getLocalSettings().isUnlinkAllowed() ? View.VISIBLE : View.GONE);
    }

    private void bindAccountIcon() {
        View iconView = createIconView();
        // If no country matches, the country row keeps its current value view.
        if (iconView != null)
            countryRow.setValueView(iconView);
    }

    private LanguageEntry getPrimaryAccount(ProfileSession profileSession) {
        List<LanguageEntry> entries = profileSession.getUser().getLanguages().getEntries();
        return entries != null && entries.size() > 0 ? entries.get(0) : null;
    }

    private View createIconView() {
        ProfileSession profile = getProfileSession();
        LanguageEntry primaryAccount = getPrimaryAccount(profile);
        // Picks the first country whose ISO2 code equals the primary entry's item code.
        CountryInfo info = CollectionUtils.find(profile.getCountryData().getCountries(), c -> isSameAccount(primaryAccount, c));
        if (info == null)
            return null;
        CountryFlagItem countryFlagItem = CountryFlagItem.create(info);
        // Takes its inflater context from the fragment's view, so this only works once that view
        // exists.
        return ValueViewHolder.inflate(LayoutInflater.from(getView().getContext()), R.layout.control_icontext, countryFlagItem).getView();
    }

    private static Boolean isSameAccount(LanguageEntry account, CountryInfo country) {
        return country.getData().getIso2().equals(account.getItem().getCode());
    }

    private void setupBankLink() {
        // The trailing space is part of the text. Only the first place the bank name appears in it
        // becomes clickable; if the name is absent, the text is shown with no link.
        String poweredBy = ProgramAccess.getStringById(R.string.povered_by_bank) + " ";
        SpannableStringBuilder sb = new SpannableStringBuilder(poweredBy);
        String bank = ProgramAccess.getStringById(R.string.whale_bank);
        int start = poweredBy.indexOf(bank);
        if (start != -1) {
            int end = start + bank.length();
            ColoredClickableSpan span = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.lrp_orange18));
            span.setClickListener((clickedSpan, v) -> openBankSite(bank, clickedSpan, v));
            sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        infoText.setText(sb);
        // LinkMovementMethod lets the TextView pass taps to the clickable span.
        infoText.setMovementMethod(new LinkMovementMethod());
    }

    private void openBankSite(String bank, ColoredClickableSpan span, View v) {
        // Opens the bank site in the login browser, titled with the bank name and using the
        // language resolved from the session.
        BrowserIntent.openLoginBrowser("https://www.whalebank.cn",
                null, bank,
                getActivity(), LanguageHelper.resolveLanguage((ProfileContext) getProfileSession()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            TabSelectionListener tabSelectionListener = (TabSelectionListener) getCallbackTarget();
            if (tabSelectionListener != null)
                tabSelectionListener.onTabChanged(this);
        } else if (v.getId() == unlinkButton.getId()) {
            WalletSettingsListener settingsListener = (WalletSettingsListener) getCallbackTarget();
            ProfileSession profile = getProfileSession();
            // Nothing happens without a host listener or a session. With no primary account, null
            // is sent as the id.
            if (settingsListener == null || profile == null)
                return;
            LanguageEntry primaryAccount = getPrimaryAccount(profile);
            settingsListener.onUnlink(primaryAccount != null ? primaryAccount.getLanguage() : null);
        } else if (v.getId() == userAgreementRow.getId()) {
            // The agreement URL is read from the server's link variables at tap time.
            String wbUrl = ServerRegistry.getProvider().getBeSettings().getLinks().getWhaleBankAgreement();
            TransferPolicy.openUserAgreement(getContext(), wbUrl);
        }
    }

    @Override
    public void onChanged(boolean isConnected) {
        // Only the unlink button's enabled state is recomputed on a connection change. The account
        // rows keep their values.
        updateUnlinkButton(getProfileSession());
    }
}
