/*
 * Presents a PaymentDetail as a WalletItem for TransferItemList. The constructor builds a label
 * from the pay type and date, and it derives a numeric stable id from the payment id. A
 * profile-change listener stores each CacheEntry it receives and passes non-null ones to a
 * WalletCallback that is held weakly. getTitle returns the payment's raw date text.
 */
package com.zenvitor.language.android.wallet.home;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentDetail;

import java.lang.ref.WeakReference;

@Deprecated
public class LegacyTransferItem implements WalletItem {

    private final String title;
    private final PaymentDetail accountData;
    private final ProfileSession session;
    /**
     * Sends each profile update to setDetails.
     */
    private final ProfileBatchLoader.OnProfileChangedListener onChange = detail -> setDetails(detail);
    /**
     * Held weakly, so this item does not keep the callback from being collected. It starts out
     * holding nothing.
     */
    private WeakReference<WalletCallback<WalletItem>> listenerRef = new WeakReference<>(null);
    private CacheEntry details;
    private final long id;

    LegacyTransferItem(ProfileSession session, PaymentDetail accountData) {
        this.session = session;
        this.accountData = accountData;
        // Pay type 1 picks the red packet string and any other type picks transfer. The pattern
        // "MMMM d, yyyy" gives the full month name, an unpadded day and a four-digit year.
        title = String.format("%s | %s", ProgramAccess.getStringById(isRedPacket() ? R.string.red_packet : R.string.transfer),
                StringUtils.convertDateFormat(accountData.getDate(), "MMMM d, yyyy"));
        this.id = parseId();
    }

    // Numeric ids are used as is, other ids fall back to their hash code
    private long parseId() {
        // "12345" becomes 12345, while "ab-12" or a number beyond the long range becomes its
        // String.hashCode. A null id makes Long.valueOf throw, and then hashCode throws
        // NullPointerException.
        String strId = this.accountData.getId();
        try{
            return Long.valueOf(strId);
        } catch (Exception e) {
            return strId.hashCode();
        }
    }

    @Override
    public long getStableId() {
        return this.id;
    }

    private boolean isRedPacket() {
        return accountData.getPayType() == 1;
    }

    private void setDetails(CacheEntry details) {
        this.details = details;
        // A null entry is stored but does not notify the callback.
        if (details != null) {
            WalletCallback<WalletItem> listener = listenerRef.get();
            if (listener != null) {
                listener.onChanged(this);
            }
        }
    }

    @Override
    public String getTitle() {
        return accountData.getDate();
    }

    @Override
    public int getSortOrder() {
        return 2;
    }
}
