/*
 * Drives the amount step of a transfer: it shows the chosen wallet's balance and currency,
 * validates each edit of the amount field, and offers a bottom list dialog for switching wallets.
 * Wallets arrive through onBalancesLoaded, which fills the shared WalletListAdapter and picks the
 * restored wallet or the first one; while no wallet is set, amount edits are not validated. Each
 * edit is normalized for leading zeros, decimal places and an upper bound by balance, then
 * switches between the balance panel and the limit panel and reports through Callbacks. saveState
 * and restoreState keep the wallet id and amount text, and the id is applied at the next
 * onBalancesLoaded.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.ui.controls.KeyboardWatcher;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.wallet.activate.SimpleTextWatcher;
import com.zenvitor.language.android.wallet.home.BalanceItem;
import com.zenvitor.language.android.wallet.home.TransferWalletListFactory;
import com.zenvitor.language.android.wallet.home.WalletBalanceSource;
import com.zenvitor.language.android.wallet.home.WalletListAdapter;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TransferAmountController implements View.OnClickListener {
    private final Callbacks callbacks;

    private final View rootView;
    private final Context context;
    private TextView currencyCodeText, balanceText, balanceCurrencyText;
    private EditText amountInput;
    private View limitPanel, balancePanel, amountPanel, walletPickerPanel, infoButton;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private WalletListAdapter walletHome;
    private BalanceItem wallet;
    private ToggleFlag toggleFlag;
    private KeyboardWatcher keyboardWatcher;
    /**
     * 1 makes getBalance read the wallet's red packet limit; any other value reads its transfer
     * limit.
     */
    private final int mode;
    /**
     * Wallet id from restoreState, applied at the next onBalancesLoaded and then reset to 0.
     */
    private long pendingWalletId;

    TransferAmountController(View rootView, Context context, int mode, BalanceItem wallet, Callbacks callbacks) {
        this.rootView = rootView;
        this.context = context;
        this.wallet = wallet;
        this.callbacks = callbacks;
        this.mode = mode;

        bindViews(rootView);
        setupViews(rootView);
    }

    private void bindViews(View rootView) {
        currencyCodeText = (TextView) rootView.findViewById(R.id.txtCurrencyCode);

        walletPickerPanel = rootView.findViewById(R.id.pnlWalletPicker);
        balanceText = (TextView) rootView.findViewById(R.id.txtBalance);
        balanceCurrencyText = (TextView) rootView.findViewById(R.id.txtBalanceCurrency);
        amountInput = (EditText) rootView.findViewById(R.id.txtAmount);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        limitPanel = rootView.findViewById(R.id.pnlLimit);
        progressMessage = (TextView) rootView.findViewById(R.id.txtProgressMessage);
        balancePanel = rootView.findViewById(R.id.pnlBalance);
        amountPanel = rootView.findViewById(R.id.pnlAmount);
        infoButton = rootView.findViewById(R.id.btnInfo);

        toggleFlag = new ToggleFlag();
        keyboardWatcher = new KeyboardWatcher(amountInput);
    }

    private void setupViews(View rootView) {
        walletPickerPanel.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        walletHome = new WalletListAdapter(new TransferWalletListFactory(rootView.getContext(), new WalletSelectViewHolder.OnWalletSelectedListener() {
            @Override
            public void onWalletSelected(BalanceItem balanceItem) {
                TransferAmountController.this.onWalletPicked(balanceItem);
            }
        }), 10);
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            // Holds the text as it was before this edit, so onAmountChanged can put it back when
            // too many decimals are typed.
            String oldAmountInputText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldAmountInputText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAmountChanged(oldAmountInputText, s.toString());
            }
        });
    }

    private void onWalletPicked(BalanceItem item) {
        // true clears the amount when the picked wallet differs from the current one.
        setWallet(item, true);
        callbacks.onMenuClosed();
    }

    public void hideKeyboard() {
        if (keyboardWatcher != null)
            keyboardWatcher.onHide();
    }

    public BalanceItem getWallet() {
        return wallet;
    }

    /**
     * Picking the same wallet again keeps the typed amount; the item and its texts are still
     * refreshed. When wallet is null the item is always applied.
     */
    private void setWallet(BalanceItem item, boolean clearAmount) {
        if (wallet == null || !wallet.equals(item)) {
            if (clearAmount)
                amountInput.setText("");
        }
        wallet = item;
        balanceText.setText(item.getBalance());
        balanceCurrencyText.setText(item.getCurrencyCode());
        currencyCodeText.setText(item.getCurrencyCode());
        walletHome.markSelected(item);
    }

    public boolean exceedsBalance() {
        return exceedsBalance(getAmountText());
    }

    /**
     * Compares against the mode's limit from getBalance, not the wallet balance, and a limit of 0
     * or less counts as no limit. Example: amount 50 with limit 20 gives true; with limit 0 it
     * gives false.
     */
    private boolean exceedsBalance(String amount) {
        double valAmount = Double.parseDouble(amount);
        double balanceAmount = Double.parseDouble(getBalance());
        boolean balanceDefined = balanceAmount > 0;

        if (balanceDefined && valAmount > balanceAmount) {
            return true;
        } else {
            return false;
        }
    }

    public String getBalance() {
        String balance = "";
        try {
            // Any exception here, such as one from a null wallet, is logged and an empty string is
            // returned.
            balance = mode == 1 ? getWallet().getRedPacketLimit() : getWallet().getTransferLimit();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return balance;
    }

    private void onAmountChanged(String oldText, String amountText) {
        // toggleFlag guards against re-entry caused by the setText calls below
        if (TextUtils.isEmpty(amountText) || toggleFlag.isRunning() || wallet == null)
            return;

        toggleFlag.initialize();

        // Locale.ENGLISH fixes the separator to '.', whatever the device locale.
        DecimalFormatSymbols c = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        char decimalSeparator = c.getDecimalSeparator();

        // only the decimal separator was typed: prefix it with 0
        if (amountText.equals(String.valueOf(decimalSeparator))) {
            // Example: typing '.' into an empty field yields '0.' with the cursor at the end.
            String zeroText = "0" + decimalSeparator;
            amountInput.setText(zeroText);
            amountInput.setSelection(amountInput.getText().length());
            callbacks.onAmountUpdated();

            toggleFlag.stop();
            return;
        }

        // strip leading zeros unless followed by the decimal separator
        String trimmedText = amountText;
        // Example: '007' becomes '7' and '0.5' stays; a lone '0' is kept because the loop needs at
        // least two characters.
        while (trimmedText.length() > 1 && trimmedText.charAt(0) == '0' && trimmedText.charAt(1) != decimalSeparator){
            trimmedText = trimmedText.substring(1);
        }

        int balanceDecimals = wallet.getDecimals();

        //checkDecimels
        int indexOfDecimal = trimmedText.indexOf(decimalSeparator);
        // With 2 decimals, '1.234' puts back the previous text '1.23'. A wallet with 0 decimals
        // skips this check.
        if (indexOfDecimal != -1 && balanceDecimals != 0 && trimmedText.substring(indexOfDecimal + 1).length() > balanceDecimals) {
            amountInput.setText(oldText);
            amountInput.setSelection(amountInput.getText().length());
        }

        //checkBalance
        try {
            // This bound is the wallet balance itself, separate from the limit checked below.
            // Example: balance '30' and input '45' set the field to '30'.
            Double sourceAmount = Double.valueOf(trimmedText);
            Double walletAmount = Double.valueOf(wallet.getBalance());
            if (sourceAmount > walletAmount) {
                amountInput.setText(wallet.getBalance());
                amountInput.setSelection(amountInput.getText().length());
            }
        } catch (NumberFormatException ex) {
            // Text that does not parse, such as '1.2.3', resets the field to 0.
            amountInput.setText(String.valueOf(0));
            amountInput.setSelection(amountInput.getText().length());
            trimmedText = String.valueOf(0);
            AppLogger.logThrowable(ex);
        }

        //Check change amount
        if (amountInput.getText().toString().equals(amountText)) {
            amountInput.setText(trimmedText);
            amountInput.setSelection(amountInput.getText().length());
        }

        // Visibility is decided from trimmedText, which can differ from what the field now shows
        // when a step above reset it.
        boolean exceedsBalance = this.exceedsBalance(trimmedText);
        int exceededBalanceVisibility = exceedsBalance ? View.VISIBLE : View.GONE;
        int presentBalanceVisibility = exceedsBalance ? View.GONE : View.VISIBLE;

        balancePanel.setVisibility(presentBalanceVisibility);
        limitPanel.setVisibility(exceededBalanceVisibility);
        infoButton.setVisibility(exceededBalanceVisibility);

        callbacks.onAmountUpdated();

        toggleFlag.stop();
    }

    /**
     * The dialog reuses walletHome. Picking a wallet closes it through onWalletPicked, and cancel
     * closes it through onMenuClosed.
     */
    private void showWalletPicker() {
        if (callbacks == null)
            return;

        View hostView = LayoutInflater.from(context).inflate(R.layout.controller_bottom_list, null);

        // The list controller is not kept; its constructor binds walletHome into hostView.
        new WalletListController(hostView, walletHome, new WalletListController.CancelListener() {
            @Override
            public void cancel() {
                callbacks.onMenuClosed();
            }
        });

        callbacks.showMenuDialog(hostView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pnlWalletPicker:
                showWalletPicker();
                break;
            case R.id.btnInfo:
                callbacks.onHelpRequested();
        }
    }

    public void onBalancesLoaded(WalletBalanceSource source) {
        // Only positive balances are offered, and the first is the default, so this expects at
        // least one.
        walletHome.submitItems(source.getPositiveBalances());
        amountInput.requestFocus();
        keyboardWatcher.onShow();

        BalanceItem defaultWallet = pendingWalletId != 0 ? (BalanceItem) walletHome.findById(pendingWalletId) : null;
        // A restored wallet keeps the restored amount because clearAmount is false; with no
        // pending id, a default wallet that differs from the current one clears the field.
        setWallet(defaultWallet == null ? (BalanceItem) source.getPositiveBalances().get(0) : defaultWallet, pendingWalletId == 0);

        pendingWalletId = 0;

        if (callbacks != null)
            callbacks.onSendStateChanged();
    }

    public void setLoading(boolean isLoading) {
        // Loading swaps the balance and amount panels for the progress bar and its message.
        progressMessage.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        balancePanel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        amountPanel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    public boolean hasAmount() {
        // Empty text gives false; otherwise the text must parse as a number above 0.
        return !TextUtils.isEmpty(amountInput.getText()) && Double.valueOf(String.valueOf(amountInput.getText())) > 0;
    }

    public String getCurrencyCode() {
        return getWallet().getCurrencyCode();
    }

    public String getAmountText() {
        return String.valueOf(amountInput.getText());
    }

    public void saveState(Bundle outState) {
        if (wallet != null) {
            outState.putLong("WalletId", wallet.getId());
            // Nothing is saved while no wallet is set.
            outState.putString("Amount", getAmountText());
        }
    }

    public void restoreState(Bundle inState) {
        // Setting the text runs the watcher, which validates only if a wallet is already set.
        setAmountText(inState.getString("Amount"));
        pendingWalletId = inState.getLong("WalletId");
    }

    private void setAmountText(String amount) {
        if (!TextUtils.isEmpty(amount))
            amountInput.setText(amount);
    }

    public interface Callbacks {
        void onMenuClosed();

        void onSendStateChanged();

        void showMenuDialog(View hostView);

        void onAmountUpdated();

        void onHelpRequested();
    }
}
