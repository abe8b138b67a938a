/*
 * Lists the reasons a transfer can be blocked, with ALLOW as the value that lets the transfer go
 * through.
 */
package com.zenvitor.language.android.wallet.transfer;

public enum TransferBlockReason {
    AB_REJECTED,
    ALLOW,
    WITHOUT_WALLET_FEATURE,
    NO_SERVER_FUTURE,
    CAN_NOT_RECEIVE,
    HAS_RESTRICTIONS,
    DISABLE_WHALE_UPGRADE_RULE,
    LOW_TRUST_SCORE,
    DISABLE_FINANCIAL_UPGRADE_RULE,
    NO_VERIFICATION_FLAG,
    NO_OPPONENT_VERIFICATION_FLAG,
    NO_APPROVED_PROVIDER,
    NO_SUPPORTED_PROVIDER
}
