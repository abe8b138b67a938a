/*
 * Contract for a translation provider: enabled state, name, key, a hook for updated message text,
 * and a code check that returns a flag and a string.
 */
package com.zenvitor.language.android.servers.translate;

import android.util.Pair;

import com.zenvitor.language.android.chatitem.MessageText;

public interface TranslationProvider {

    boolean isEnabled();

    String getName();

    String getKey();

    void onMomentUpdated(MessageText messageText);

    Pair<Boolean, String> checkText(String translateCode);
}
