/*
 * Holds the transfer that a red-packet view is built from. It is set once in the constructor and
 * read by subclasses through getTransaction.
 */
package com.zenvitor.language.android.wallet.redpacket;

import com.zenvitor.language.android.chatitem.transfer.TransferModel;

abstract class RedPacketPresenterBase {
    private TransferModel transaction;

    RedPacketPresenterBase(TransferModel transaction) {
        this.transaction = transaction;
    }

    public TransferModel getTransaction() {
        return transaction;
    }
}
