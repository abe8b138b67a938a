/*
 * Gives a TransferContact the user id to compare against and a profile, and also receives chat
 * snapshots.
 */
package com.zenvitor.language.android.wallet.transfer;

import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager.SnapshotListener;

public interface TransferReceiverSource extends SnapshotListener {
    String getUserId();

    ProfileDetails getProfile();
}
