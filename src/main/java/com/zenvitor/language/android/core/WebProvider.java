package com.zenvitor.language.android.core;

import com.zenvitor.language.android.servers.web.notify.ChatNotifier;

/**
 * WebHolder implements this and returns the same ChatNotifier on every call.
 */
public interface WebProvider {
    ChatNotifier getWeb();
}
