/*
 * Shows the wallet terms screen: a toolbar with back, a terms check button, decline and
 * provide-now buttons, a user-agreement link, and an info text with a clickable bank account name.
 * All clicks go to one onClick, which matches the view id against each bound view. Ticking the
 * terms enables or disables both action buttons together. Provide-now asks the host to move to
 * phone entry through onSettings, while back and decline both report onTabChanged, which the host
 * treats as a back press.
 */
package com.zenvitor.language.android.wallet.activate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.spans.ColoredClickableSpan;
import com.zenvitor.language.android.ui.activities.ActivitySimpleBrowser;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;

public class FragmentActivateWalletAgreement extends HPFragment implements View.OnClickListener {

    private TextView declineButton;
    private TextView provideNowButton;
    private Button checkTermsButton;
    private TextView userAgreementText;
    private View backButton;
    private View additionalAction;
    private TextView infoExtraText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_wallet_activate_license_agreement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first, since setupViews and setupInfoText use the fields it fills.
        setupViews(view);
    }

    private void bindViews(@NonNull View view) {
        backButton = view.findViewById(R.id.btnBack);
        additionalAction = view.findViewById(R.id.btnAdditionalAction);
        declineButton = view.findViewById(R.id.btnDecline);
        provideNowButton = view.findViewById(R.id.btnProvideNow);
        checkTermsButton = view.findViewById(R.id.btnCheckTerms);
        userAgreementText = view.findViewById(R.id.txtUserAgreement);
        infoExtraText = view.findViewById(R.id.txtInfoExtra);
    }

    private void setupViews(@NonNull View view){
        TextView toolbarHeader = view.findViewById(R.id.txtToolbarHeader);
        toolbarHeader.setText(R.string.activate_wallet);

        backButton.setOnClickListener(this);
        // INVISIBLE keeps the hidden action's space in the toolbar, unlike GONE.
        additionalAction.setVisibility(View.INVISIBLE);

        declineButton.setOnClickListener(this);
        provideNowButton.setOnClickListener(this);
        checkTermsButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);

        setupInfoText();
    }

    private void setupInfoText() {
        // makes the bank account name inside the info text clickable
        String infoText = ProgramAccess.getStringById(R.string.activate_wallet_info_extra) + " ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(infoText);
        String sWhaleAccount = ProgramAccess.getStringById(R.string.whale_bank_account);
        // indexOf finds only the first occurrence; if the info text lacks the account name, the
        // text is shown with no link.
        int startSpan = infoText.indexOf(sWhaleAccount);
        if (startSpan != -1) {
            int endSpan = startSpan + sWhaleAccount.length();
            ColoredClickableSpan clickableSpan = new ColoredClickableSpan(ProgramAccess.getColorById(R.color.amethyst));
            clickableSpan.setClickListener((span, widget) -> openWhaleBankSite(sWhaleAccount, span, widget));
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span; for
            // example, info "Open with X " and name "X" give start 10 and end 11.
            ssb.setSpan(clickableSpan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        infoExtraText.setText(ssb);
        // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        infoExtraText.setMovementMethod(new LinkMovementMethod());
    }

    private void openWhaleBankSite(String siteName, ColoredClickableSpan span, View widget) {
        // The site address goes through LanguageHelper.withLangParam before ActivitySimpleBrowser
        // opens it with the account name as its title.
        String url = LanguageHelper.withLangParam("https://www.whalebank.cn");
        Intent it = ActivitySimpleBrowser.createIntent(getActivity(), url, siteName);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // Ids come from the bound fields, so the chain relies on each view having a distinct id,
        // and the first match wins.
        if (v.getId() == backButton.getId())
            onBackClick();
        else if (v.getId() == provideNowButton.getId())
            onProvideNowClick();
        else if (v.getId() == declineButton.getId())
            onDeclineClick();
        else if (v.getId() == userAgreementText.getId()) {
            // openUserAgreement adds the language itself; it takes the agreement URL.
            String wbUrl = ServerRegistry.getProvider().getBeSettings().getLinks().getWhaleBankAgreement();
            TransferPolicy.openUserAgreement(getContext(), wbUrl);
        }
        else if (v.getId() == checkTermsButton.getId()) {
            // The selected state is the only record of acceptance, and decline and provide-now
            // follow it on each toggle.
            checkTermsButton.setSelected(!checkTermsButton.isSelected());
            setButtonsEnabled(checkTermsButton.isSelected());
        }
    }

    private void onDeclineClick() {
        // Declining behaves exactly like back, which the host turns into a return to the welcome
        // tab.
        onBackClick();
    }

    private void onProvideNowClick() {
        AgreementListener listener = getCallbackTarget();
        // A null callback target leaves the click with no effect.
        if (listener != null)
            listener.onSettings();
    }

    private void onBackClick() {
        TabSelectionListener listener = getCallbackTarget();
        if (listener != null)
            listener.onTabChanged(this);
    }



    private void setButtonsEnabled(boolean isEnabled){
        declineButton.setEnabled(isEnabled);
        provideNowButton.setEnabled(isEnabled);
    }

    public interface AgreementListener extends ActivityFragmentCallbacks {
        void onSettings();
    }
}
