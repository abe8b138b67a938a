package com.zenvitor.language.android.core;

import com.zenvitor.language.android.servers.web.notify.WebNotifier;

/**
 * WebHolder implements this and returns the same WebNotifier on every call.
 */
public interface WebProvider {
    WebNotifier getWeb();
}
