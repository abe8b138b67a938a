/*
 * Entry screen of the wallet activation flow, with a toolbar titled wallet, a back button and an
 * activate button. Activation first checks the user against ProfileHelper.meetsScoreThreshold.
 * Below the threshold, a restricted-action menu offers settings or cancel; otherwise the
 * WelcomeListener callback target is asked to start activation. Back hands this fragment to the
 * target as a TabSelectionListener.
 */
package com.zenvitor.language.android.wallet.activate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.dialogs.ProfileDialogs;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.fragments.TabSelectionListener;

public class FragmentActivateWalletWelcome extends HPFragment implements View.OnClickListener {

    public interface WelcomeListener extends HPFragment.FragmentCallbacks {
        void onActivateRequested();
    }

    private View backButton;
    private View additionalButton;
    private TextView activateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_activate_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViews(view);
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btnBack);
        additionalButton = root.findViewById(R.id.btnAdditionalAction);
        activateButton = (TextView) root.findViewById(R.id.btnActivateNow);
    }

    private void setupViews(View root) {
        TextView txtToolbarHeader = (TextView) root.findViewById(R.id.txtToolbarHeader);
        txtToolbarHeader.setText(R.string.wallet);

        backButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the extra action's space, so the toolbar layout does
        // not shift.
        additionalButton.setVisibility(View.INVISIBLE);
        activateButton.setOnClickListener(this);
    }

    /**
     * Clicks are told apart by view id, since both buttons share this listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId())
            onBackClick();
        else if (view.getId() == activateButton.getId())
            onActivateClick();
    }

    private void onActivateClick() {
        // getUser() must also be a HasCounter, or this cast throws.
        if (!ProfileHelper.meetsScoreThreshold((HasCounter) getProfileSession().getUser()))
        {
            showMenuDialog(new ProfileDialogs().createRestrictedActionView(getContext(),
                    view -> onSettingsClick(view),
                    view -> onCancelClick(view)));
        }
        else
        {
            // onBackClick casts the same callback target to TabSelectionListener, so it must
            // implement both interfaces for both buttons to work.
            WelcomeListener listener = (WelcomeListener) getCallbackTarget();
            if (listener != null)
                listener.onActivateRequested();
        }
    }


    /**
     * Opens the trust and confirmation settings screen, then closes the menu; cancel only closes
     * it.
     */
    private void onSettingsClick(View view) {
        startActivity(ActivitySettings.getTrustAndConfirmationIntent(getContext()));
        onMenuClosed();
    }

    private void onCancelClick(View view) {
        onMenuClosed();
    }

    private void onBackClick() {
        TabSelectionListener listener = (TabSelectionListener) getCallbackTarget();
        if (listener != null)
            listener.onTabChanged(this);
    }
}
