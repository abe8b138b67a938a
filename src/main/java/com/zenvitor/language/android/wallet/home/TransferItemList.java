/*
 * Builds one LegacyTransferItem for each PaymentDetail entry through CollectionUtils.map, and
 * every item shares the given session. emptyItems has a null session, and its getItems returns a
 * new empty list on each call.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentDetail;

import java.util.ArrayList;
import java.util.List;

public class TransferItemList implements WalletEntry {
    public static final TransferItemList emptyItems = new TransferItemList(null) {
        @Override
        public List<WalletItem> getItems() {
            return new ArrayList<>();
        }
    };

    private final List<WalletItem> items;
    private final ProfileSession session;

    /**
     * Used only to build emptyItems.
     */
    private TransferItemList(ProfileSession session) {
        this.session = session;
        items = new ArrayList<>();
    }

    public TransferItemList(ProfileSession session, List<PaymentDetail> entries) {
        this.session = session;
        this.items = CollectionUtils.map(entries, entry -> createItem(session, entry));
    }

    private static WalletItem createItem(ProfileSession session, PaymentDetail entry) {
        return new LegacyTransferItem(session, entry);
    }

    public List<WalletItem> getItems() {
        return items;
    }

}
