/*
 * Fills the confirmation screen for a transfer from a WalletTransaction: the header depends on the
 * transaction type, and the wallet, delivery time, recipient and amounts are shown with the
 * currency code appended. The received total is the amount times the transaction rate, and the fee
 * is what the rate takes off the amount. Taps on confirm, back and the extra action are forwarded
 * to the Listener.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.wallet.transaction.WalletTransaction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class TransferConfirmController implements View.OnClickListener {
    private View btnConfirmAndSend, btnBack, btnAdditionalAction;
    private ImageView imgWallet;
    private TextView txtWalletName;
    private TextView txtDelivery;
    private TextView txtSendTo;
    private TextView txtPrice;
    private TextView txtFee;
    private TextView txtTotalReceived;
    private Listener listener;

    TransferConfirmController(View rootView, WalletTransaction transaction, Listener listener) {
        this.listener = listener;
        bindViews(rootView, transaction);
        setupViews(transaction);
    }

    private void bindViews(View rootView, WalletTransaction transaction) {
        btnConfirmAndSend = rootView.findViewById(R.id.btnConfirmAndSend);
        btnBack = rootView.findViewById(R.id.btnBack);
        btnAdditionalAction = rootView.findViewById(R.id.btnAdditionalAction);

        imgWallet = (ImageView) rootView.findViewById(R.id.imgWallet);
        txtWalletName = (TextView) rootView.findViewById(R.id.txtWalletName);
        txtDelivery = (TextView) rootView.findViewById(R.id.txtDelivery);
        txtSendTo = (TextView) rootView.findViewById(R.id.txtSendTo);
        txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
        txtFee = (TextView) rootView.findViewById(R.id.txtFee);
        txtTotalReceived = (TextView) rootView.findViewById(R.id.txtTotalReceived);

        TextView txtToolbarHeader = (TextView) rootView.findViewById(R.id.txtToolbarHeader);
        // Type 1 shows the red packet title; any other type shows the transfer title.
        txtToolbarHeader.setText(ProgramAccess.getString(transaction.getType() == 1 ? R.string.red_packet : R.string.transfer));
    }

    private void setupViews(WalletTransaction transaction) {
        btnConfirmAndSend.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnAdditionalAction.setOnClickListener(this);

        // The click listeners are set before this check, so the buttons work even with no
        // transaction to show.
        if (transaction == null)
            return;

        transaction.bindWalletIcon(imgWallet);

        String amount = joinWithCurrency(transaction.getAmount(), transaction.getCurrencyCode());
        String target = joinWithCurrency(computeTotal(transaction), transaction.getCurrencyCode());
        String fee = joinWithCurrency(computeFee(transaction), transaction.getCurrencyCode());

        txtWalletName.setText(transaction.getWalletName());
        txtDelivery.setText(formatDeliveryTime(transaction.getDeliverySeconds()));
        txtSendTo.setText(transaction.getRecipient());
        txtPrice.setText(amount);
        txtFee.setText(target);
        txtTotalReceived.setText(fee);

    }

    private String joinWithCurrency(String amount, String currency) {
        return amount + " " + currency;
    }

    /**
     * Example: amount '10' at rate '0.95' gives '9.5'. With 2 decimals the smallest unit is 0.01,
     * so a product of 0.004 is rounded up by CEILING to '0.01'; products at or above the unit keep
     * their full scale with trailing zeros stripped.
     */
    private String computeTotal(WalletTransaction transaction) {
        String rateAmount = transaction.getRate();
        BigDecimal rate = new BigDecimal(rateAmount);
        BigDecimal baseAmount = new BigDecimal(transaction.getAmount());
        BigDecimal targetAmount = baseAmount.multiply(rate);

        // A zero rate means nothing is received, which makes computeFee report the whole amount as
        // the fee.
        if (rate.compareTo(BigDecimal.ZERO) == 0) {
            // a zero rate gives nothing to compute, return 0
            return "0";
        }

        // values below the smallest unit are rounded up to it
        String minPaymentPrice = String.valueOf(1 / Math.pow(10, transaction.getDecimals()));
        BigDecimal min = new BigDecimal(minPaymentPrice);
        return targetAmount.compareTo(min) < 0
                ? targetAmount.setScale(transaction.getDecimals(), RoundingMode.CEILING).stripTrailingZeros().toPlainString()
                : targetAmount.stripTrailingZeros().toPlainString();
    }

    String computeFee(WalletTransaction transaction) {
        BigDecimal baseAmount = new BigDecimal(transaction.getAmount());
        BigDecimal _total = new BigDecimal(computeTotal(transaction));
        // Example: amount '10' and total '9.5' give '0.5'; toPlainString keeps the result out of
        // exponent form.
        BigDecimal fee = baseAmount.subtract(_total);
        return fee.toPlainString();
    }

    private String formatDeliveryTime(int seconds) {
        String txtInstant = ProgramAccess.getString(R.string.instant);
        // Integer division counts whole days: 3600 seconds gives 0 and shows the instant text, and
        // 172800 gives 2 and fills the up-to text with 2.
        long days = seconds / 86400;
        // Formatted every time, even when the instant text is returned.
        String txtDays = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.up_to_date), Integer.valueOf(Math.round(days)));
        return days < 1 ? txtInstant : txtDays;
    }

    private Listener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes every button a no-op.
        Listener listener = getListener();
        if (listener == null)
            return;

        // Each of the three buttons maps to one Listener call; other ids are ignored.
        switch (v.getId()) {
            case R.id.btnConfirmAndSend:
                listener.onConfirmRequested();
                break;
            case R.id.btnBack:
                listener.onBackRequested();
                break;
            case R.id.btnAdditionalAction:
                listener.onEditRequested();
                break;
        }
    }
    public interface Listener {
        void onBackRequested();
        void onConfirmRequested();
        void onEditRequested();
    }
}
