/*
 * Decides whether transfers and red packets may be sent or received, and builds the related help
 * item and agreement screen. checkTransferAvailability is the shared base check: server support
 * first, then a feature flag, otherwise ALLOW. The receive and restriction checks each test one
 * bit of the user's flags first and fall back to the base check, so a bit-specific reason always
 * wins over the base ones.
 */
package com.zenvitor.language.android.chatitem.transfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.ui.activities.ActivitySimpleBrowser;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

public class TransferPolicy {
    public static HelpItem createHelpItem(int transferType) {
        HelpItem item = new HelpItem();
        // Type 0 is titled as a transfer; every other value is titled as a red packet.
        item.setTitle(ProgramAccess.getStringById(transferType == 0 ? R.string.transfer : R.string.red_packet));
        item.setUrl("https://help.example/hc/en-us/articles/360012366712");
        return item;
    }

    public static TransferBlockReason checkTransferAvailability() {
        if (!VersionInfoHandler.INSTANCE.hasSupportedFlag(256))
            return TransferBlockReason.NO_SERVER_FUTURE;
        if (FeatureFlags.hasFlag131072()) {
            return TransferBlockReason.DISABLE_WHALE_UPGRADE_RULE;
        }
        return TransferBlockReason.ALLOW;
    }

    public static TransferBlockReason checkReceiveAvailability(FlagSet flagSet) {
        return TransferPolicy.checkReceiveAvailabilityById(flagSet.getFlags());
    }

    /**
     * The argument is a flag bitmask rather than a transfer type; FlagSet.containsFlags tests the
     * receive-blocking bit in it.
     */
    public static TransferBlockReason checkReceiveAvailabilityById(int transferType) {
        return FlagSet.containsFlags(transferType, 524288) ? TransferBlockReason.CAN_NOT_RECEIVE : TransferPolicy.checkTransferAvailability();
    }

    public static TransferBlockReason checkRestrictions(FlagSet flagSet) {
        return flagSet.hasFlag(1048576) ? TransferBlockReason.HAS_RESTRICTIONS : TransferPolicy.checkTransferAvailability();
    }

    public static void openUserAgreement(Context context, String userAgreementUrl) {
        // A null context makes this call a no-op.
        if (context == null) return;

        String defaultUserAgreementUrl = "https://pe.whalebank.cn/resource/agreement/customer.html";

        // A null or empty URL falls back to the built-in agreement page, and LanguageHelper adds
        // the language parameter in either case.
        Intent intent = ActivitySimpleBrowser.createIntent(context, LanguageHelper.withLangParam(
                TextUtils.isEmpty(userAgreementUrl) ? defaultUserAgreementUrl : userAgreementUrl),
                ProgramAccess.getStringById(R.string.user_agreement));

        context.startActivity(intent);
    }
}
