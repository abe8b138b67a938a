package com.zenvitor.language.android.chatitem;

import android.util.Pair;

import com.zenvitor.chat.conversation.ChatEntry;

import java.util.List;

/**
 * Supplies string key/value pairs together with their chat entry.
 */
public interface PairSource {

    List<Pair<String, String>> getPairs();

    ChatEntry getEntry();

}
