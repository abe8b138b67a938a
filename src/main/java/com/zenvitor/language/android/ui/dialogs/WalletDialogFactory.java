/*
 * Builds the wallet and payment bottom sheets: errors when a transfer can't go ahead,
 * confirmations, success notes and error-code messages. Most methods return a view built through
 * DialogViewFactory for the caller to show. showNoWalletFeature and showNotVerified instead pass
 * their view to the MenuDialogHost given to the two-argument constructor. Those two methods also
 * use the stored context, while every other method takes its own context parameter.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.wallet.AlertBottomSheet;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import java.util.Locale;

public class WalletDialogFactory extends DialogViewFactory {

    /**
     * Both fields are set only by the two-argument constructor; the no-argument one leaves them
     * null, so it suits only the methods that take a context.
     */
    private Context context;
    private MenuDialogHost menuHost;

    public WalletDialogFactory(Context context, MenuDialogHost menuHost) {
        this.context = context;
        this.menuHost = menuHost;
    }

    public WalletDialogFactory() {
    }

    /**
     * When canSendPayment is false, the old-app error is shown with OK and Cancel. Otherwise the
     * app-without-wallet error is shown with a single OK that runs negativeListener.
     */
    public void showNoWalletFeature(boolean canSendPayment, String destName, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        View message = null;
        if (!canSendPayment) {
            message = createOldAppView(context, destName, positiveListener, negativeListener);
        } else {
            message = createNoWalletAppView(context, destName, negativeListener);
        }
        if (message != null) {
            menuHost.showMenuDialog(message);
        }
    }

    /**
     * Same one-button pattern as showNoWalletFeature when payment is possible.
     */
    public void showNotVerified(boolean canSendPayment, String destName, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        View message = null;
        if (!canSendPayment) {
            // When canSendPayment is false, this gives the not-activated error with both buttons.
            message = createNotActivatedView(context, destName, positiveListener, negativeListener);
        } else {
            message = createNoAccountView(context, destName, negativeListener);
        }
        if (message != null) {
            menuHost.showMenuDialog(message);
        }
    }

    /**
     * Maps each handled block reason to an error view with a single OK that runs listener; any
     * reason without a case returns null.
     */
    public View createTransferErrorView(Context context, TransferBlockReason blockReason, View.OnClickListener listener) {
        View view = null;
        switch (blockReason) {
            case AB_REJECTED:
                view = createAbTestingErrorView(context, listener);
                break;
            case NO_SERVER_FUTURE:
                view = createWalletUnavailableView(context, listener);
                break;
            case DISABLE_FINANCIAL_UPGRADE_RULE:
            // Both upgrade-rule reasons share the old-version view.
            case DISABLE_WHALE_UPGRADE_RULE:
                view = createOldVersionView(context, listener);
                break;
            case CAN_NOT_RECEIVE:
                view = createCannotReceiveView(context, listener);
                break;
            case HAS_RESTRICTIONS:
                view = createRestrictedView(context, listener);
                break;
        }
        return view;
    }

    /**
     * Shown when the recipient can't receive payments; it has a single OK button.
     */
    private View createCannotReceiveView(Context context, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.cannot_send),
                ProgramAccess.getStringById(R.string.this_user_cannot_receive_payments),
                listener, null);
    }

    /**
     * destName is formatted into the localized message using the default locale.
     */
    private static View createNotActivatedView(Context context, String destName, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                String.format(ProgramAccess.getStringById(R.string.user_hasnt_activated_wallet), destName),
                positiveListener, negativeListener);
    }

    /**
     * negativeListener is passed in the positive slot, so the single OK button runs it.
     */
    private static View createNoAccountView(Context context, String destName, View.OnClickListener negativeListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                String.format(ProgramAccess.getStringById(R.string.user_have_no_account_in_wallet), destName),
                negativeListener, null);
    }

    private static View createOldAppView(Context context, String destName, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                String.format(ProgramAccess.getStringById(R.string.user_using_an_old_app), destName),
                positiveListener, negativeListener);
    }

    private static View createNoWalletAppView(Context context, String destName, View.OnClickListener negativeListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                String.format(ProgramAccess.getStringById(R.string.user_using_app_without_wallet), destName),
                negativeListener, null);
    }

    /**
     * toString drops any spans in description, leaving only its text.
     */
    public View createConfirmDialog(Context context, SpannableStringBuilder description, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.please_confirm), description.toString(), positiveListener, negativeListener);
    }

    public View createSuccessDialog(Context context, View.OnClickListener listener) {
        // A null message leaves the sheet with just the title and OK.
        return createDialogView(context, ProgramAccess.getStringById(R.string.successfully_sent), null, listener, null);
    }

    public View createWalletUnavailableView(Context context, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                ProgramAccess.getStringById(R.string.this_feature_is_unavailable_for_you_region),
                listener, null);
    }

    /**
     * Fills the update message with the installed version name and AppConfig's last version,
     * formatted with the English locale.
     */
    private View createOldVersionView(Context context, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error),
                String.format(Locale.ENGLISH,
                        ProgramAccess.getStringById(R.string.nf_your_app_version_is_old_please_update_to_latest_version),
                        AppInfo.Version.getName(),
                        AppConfig.getInstance().getLastVer()
                ), listener, null);
    }

    private View createRestrictedView(Context context, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error), ProgramAccess.getStringById(R.string.you_are_not_allowed_reports), listener, null);
    }

    public View createAbTestingErrorView(Context context, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error), ProgramAccess.getStringById(R.string.ab_testing_error), listener, null);
    }

    /**
     * OK runs positiveListener, and "see wallet" is the negative button, which runs
     * negativeListener.
     */
    public View createAddedToWalletView(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        String title = ProgramAccess.getStringById(R.string.added_to_wallet);
        String seeWallet = ProgramAccess.getStringById(R.string.see_wallet);
        return createDialogViewWithButtons(context, title, null, ProgramAccess.getStringById(R.string.ok), seeWallet, positiveListener, negativeListener);
    }

    public View createLoadFailedDialog(Context context, View.OnClickListener positiveListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.error), ProgramAccess.getStringById(R.string.cant_reach_servers_right_now), positiveListener, null);
    }

    /**
     * The positive button reads "check your wallet" and runs listener; Cancel runs cancelListener.
     */
    public View createNoWalletDialog(Context context, View.OnClickListener listener, View.OnClickListener cancelListener) {
        return createDialogViewWithButtons(context, ProgramAccess.getStringById(R.string.error),
                ProgramAccess.getStringById(R.string.you_have_no_coins),
                ProgramAccess.getStringById(R.string.check_your_wallet),
                ProgramAccess.getStringById(R.string.cancel),
                listener, cancelListener);
    }

    /**
     * Activate runs positiveListener, and Cancel runs negativeListener.
     */
    public View createActivateWalletView(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return createDialogViewWithButtons(context, ProgramAccess.getStringById(R.string.cant_open_wallet),
                ProgramAccess.getStringById(R.string.to_use_wallet_you_need_to_activate_your_wallet),
                ProgramAccess.getStringById(R.string.sp_activate),
                ProgramAccess.getStringById(R.string.cancel),
                positiveListener, negativeListener);
    }

    /**
     * Static and built on the builder directly, with Try again running listener and Cancel running
     * negativeListener.
     */
    public static View createWalletErrorView(Context context, View.OnClickListener listener, View.OnClickListener negativeListener) {
        return new AlertBottomSheet.Builder(context)
                .setTitle(R.string.something_went_wrong)
                .setMessage(R.string.we_are_having_difficulties_connection_to_your_wallet)
                .setPositiveText(R.string.try_again)
                .setPositiveListener(listener)
                .setNegativeText(R.string.cancel)
                .setNegativeListener(negativeListener)
                .create();
    }

    /**
     * Network codes -1000 to -1002 are matched first and give the can't-reach-servers text. Other
     * codes go to the switch, and unknown ones fall back to that same text. For example, code 33
     * gives the phone-already-used message, while code 99 gives the fallback.
     */
    public View createErrorCodeView(Context ctx, int code, View.OnClickListener listener) {
        String errMessage = getErrorMessageForCode(code);
        if (errMessage != null)
            return createMessageDialog(ctx, errMessage, listener);

        int messageId;
        switch (code) {
            case 30:
                messageId = R.string.you_entered_an_invalid_phone_number;
                break;
            case 31:
                messageId = R.string.wrong_country_code;
                break;
            case 33:
                messageId = R.string.this_phone_is_already_used;
                break;
            case 32:
                messageId = R.string.you_entered_an_invalid_sms_code;
                break;
            case 4:
                messageId = R.string.max_attempt_reached_error_message;
                break;
            case 36:
                messageId = R.string.verify_token_error_message;
                break;
            case 34:
                messageId = R.string.phone_cooldown_error;
                break;
            case 35:
                messageId = R.string.phone_not_trusted_error;
                break;
            default:
                messageId = R.string.cant_reach_servers_right_now;
        }
        return createMessageDialog(ctx, ProgramAccess.getStringById(messageId), listener);
    }

    /**
     * Only the network codes are looked up here, and every other code falls back to the same
     * can't-reach-servers text, so every code shows that one message.
     */
    public View createServerErrorCodeView(Context ctx, int code, View.OnClickListener listener) {
        String errMessage = getErrorMessageForCode(code);
        if (errMessage != null)
            return createMessageDialog(ctx, errMessage, listener);

        return createMessageDialog(ctx, ProgramAccess.getStringById(R.string.cant_reach_servers_right_now), listener);
    }

    /**
     * Returns null for any code outside -1000 to -1002, so callers go on to their own handling.
     */
    private String getErrorMessageForCode(int code) {
        switch (code) {
            case -1002:
            case -1001:
            case -1000:
                return ProgramAccess.getStringById(R.string.cant_reach_servers_right_now);
        }
        return null;
    }

    /**
     * The title is always the error string, and there is one OK button that runs listener.
     */
    public View createMessageDialog(Context ctx, String message, View.OnClickListener listener) {
        String title = ProgramAccess.getStringById(R.string.error);
        String ok = ProgramAccess.getStringById(R.string.ok);
        return new AlertBottomSheet.Builder(ctx)
                .setTitle((CharSequence) title)
                .setMessage((CharSequence) message)
                .setPositiveText(ok)
                .setPositiveListener(listener)
                .create();
    }

    /**
     * The already formatted amount is shown as the message under the over-limit title, with only
     * an OK button.
     */
    public View createOverLimitView(Context context, String formattedOverLimitAmount, View.OnClickListener listener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.over_max_limit), formattedOverLimitAmount, listener, null);
    }
}
