/*
 * Wraps one ChatHost and hands out what it supplies: subclasses call getPrimary for the database
 * callbacks and getSecondary for labels, each read from the host on every call.
 */
package com.zenvitor.chat;

import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.LabelSource;
import com.zenvitor.chat.callbacks.storage.DaoProvider;

/**
 * Выдает зависимости для объектов
 */
public class ChatHolder {
    private ChatHost provider;

    public ChatHolder(ChatHost provider) {
        this.provider = provider;
    }

    public ChatHost getProvider() {
        return provider;
    }

    protected DaoProvider getPrimary()
    {
        return provider.getDbCallbacks();
    }

    protected LabelSource getSecondary()
    {
        return provider.getLabels();
    }
}
