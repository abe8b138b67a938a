/*
 * Callback taking a Bundle of chat arguments; MainActivity opens its chat tab with them.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;

public interface ChatArgsListener {
    void onChatArgs(Bundle args);
}
