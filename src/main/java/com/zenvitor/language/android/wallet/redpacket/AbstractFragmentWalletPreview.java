/*
 * Gives the red-packet preview fragments one shared way to rebuild the transfer from their
 * arguments.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.os.Bundle;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class AbstractFragmentWalletPreview extends HPFragment {
    /**
     * Parses the JSON string stored under "Data" into a TransferModel. Returns null for a null
     * bundle, or when StringUtils.isEmptyOrDefault rejects the string.
     */
    TransferModel parseTransaction(Bundle args) {
        TransferModel transaction = null;
        if (args == null)
            return null;
        String data = args.getString("Data");
        if (!StringUtils.isEmptyOrDefault(data))
            transaction = JsonUtils.fromJson(TransferModel.class, data);
        return transaction;
    }
}
