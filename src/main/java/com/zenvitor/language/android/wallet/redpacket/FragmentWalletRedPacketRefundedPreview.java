/*
 * Shows a fixed layout for a refunded red packet, with one button that opens the wallet home
 * screen. It is opened with null arguments and reads none.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.wallet.home.ActivityWalletHome;

public class FragmentWalletRedPacketRefundedPreview extends HPFragment implements View.OnClickListener {
    private View backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_red_packet_refunded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button has to be found before bindClick attaches the listener to it.
        findViews(view);
        bindClick();
    }

    private void findViews(View view) {
        backButton = view.findViewById(R.id.btnWallet);
    }

    private void bindClick() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is matched by view id, so only a click on the wallet button leads home.
        if (v.getId() == backButton.getId()) {
            goHome();
        }
    }

    private void goHome() {
        // Opens wallet home from the intent factory. Unlike the waiting preview's goHome, it
        // leaves the current activity running.
        startActivityFromFactory(ActivityWalletHome::createIntent);
    }
}
