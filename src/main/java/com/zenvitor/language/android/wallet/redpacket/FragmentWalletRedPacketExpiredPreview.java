/*
 * Shows a fixed layout for an expired red packet. FragmentWalletRedPacketMain opens it with null
 * arguments for payment status 10, and it reads no arguments and binds no data.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentWalletRedPacketExpiredPreview extends HPFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_red_packet_expired, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
