/*
 * Presents a PaymentHistoryItem as a WalletItem row, with its amount, currency, label and the
 * other party's profile name and avatar. The profile is requested through ProfileAccess on first
 * read and again once it has expired. The request is given onChange, so each update stores the new
 * CacheEntry and notifies the callback held weakly in listenerRef. TransferItemViewHolder
 * registers itself as that callback through setListener.
 */
package com.zenvitor.language.android.wallet.home;

import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.ProfileAccess;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentHistoryItem;

import java.lang.ref.WeakReference;

public class TransferItem implements WalletItem {

    private final String title;
    private final PaymentHistoryItem historyItem;
    private final ProfileSession session;
    private final ProfileBatchLoader.OnProfileChangedListener onChange = detail -> setDetails(detail);
    private WeakReference<WalletCallback<WalletItem>> listenerRef = new WeakReference<>(null);
    private CacheEntry details;

    TransferItem(ProfileSession session, PaymentHistoryItem historyItem) {
        this.session = session;
        this.historyItem = historyItem;
        // The label is built once: pay type 1 gives the red packet string, and the date is
        // reformatted with the full month name, an unpadded day and a four-digit year.
        title = String.format("%s | %s", ProgramAccess.getStringById(isRedPacket() ? R.string.red_packet : R.string.transfer),
                StringUtils.convertDateFormat(historyItem.getDate(), "MMMM d, yyyy"));
    }

    private ProfileSession getSession() {
        return this.session;
    }

    private PaymentHistoryItem getHistoryItem() {
        return this.historyItem;
    }

    public String getAmount() {
        return getHistoryItem().getPayAmount();
    }

    public String getCurrencyCode() {
        return getHistoryItem().getCurrencyInfo().getPayCurrency();
    }

    public boolean isNegative() {
        // Parses the amount text: "-5.00" gives true and "0" gives false. Non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(getAmount()) < 0;
    }

    @Override
    public long getStableId() {
        // The order id serves directly as the stable id.
        return getHistoryItem().getOrderId();
    }

    private boolean isRedPacket() {
        return historyItem.getPayType() == 1;
    }

    public String getDisplayTitle() {
        return title;
    }

    public String getAvatarName() {
        ProfileBasics basics = getBasics();
        // Returns an empty string when no profile value is available yet; getAvatarUrl does the
        // same.
        return basics == null ? "" : basics.getName();
    }

    public String getAvatarUrl() {
        ProfileBasics basics = getBasics();
        return basics == null ? "" : basics.getAvatarUrl();
    }

    // Requests the opponent's profile again when there is none yet or it has expired
    private ProfileBasics getBasics() {
        boolean valid = details != null && !details.isExpired();
        if (!valid)
            details = fetchBasics();
        // The entry's value may be null, and the callers above handle that case.
        return details.getValue();
    }

    private CacheEntry fetchBasics() {
        ProfileBasics current = details == null ? null : details.getValue();
        // Passes along any value already held, together with onChange, so later results reach
        // setDetails.
        return ProfileAccess.createProfileRequestWith(getSession(), getHistoryItem().getOpponentUid(),
                onChange,
                current);
    }

    private void setDetails(CacheEntry details) {
        this.details = details;
        // Only a non-null entry notifies, and only while the weakly held callback is still alive.
        if (details != null) {
            WalletCallback<WalletItem> listener = listenerRef.get();
            if (listener != null) {
                listener.onChanged(this);
            }
        }
    }

    public void loadAvatar(ImageView imageView) {
        // Uses an empty url while no profile value is available.
        ImageLoaderHelper.displayUrl(getAvatarUrl(), imageView);
    }

    /**
     * Replaces any earlier callback. Reading getBasics here can start a fetch. If a profile value
     * already exists, the new listener is called at once, so it must not be null in that case.
     */
    public void setListener(WalletCallback<WalletItem> listener) {
        listenerRef = new WeakReference<>(listener);
        if (getBasics() != null) {
            listener.onChanged(this);
        }
    }


    @Override
    public String getTitle() {
        return getHistoryItem().getDate();
    }

    @Override
    public int getSortOrder() {
        return 2;
    }
}
