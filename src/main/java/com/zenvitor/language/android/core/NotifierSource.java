/*
 * Gives access to a chat notifier; ProfileNotifierSource implements it.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.chat.notify.ChatNotifier;

public interface NotifierSource {
    ChatNotifier getNotifier();
}
