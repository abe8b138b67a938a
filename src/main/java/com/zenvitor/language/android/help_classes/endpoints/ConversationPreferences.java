/*
 * Records one-time flags per person in a separate store whose name is the person key followed by
 * "_conversations". Each key joins a flag name to the person id. isStored and store use
 * "old_app_message_sent", and discard and forget use "activate_wallet_message_sent"; the first
 * method of each pair reads the flag and the second sets it true. Nothing here clears a flag once
 * it is set.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.PreferenceStore;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.notify.PreferenceDispatcher;

import java.util.Locale;

public class ConversationPreferences extends PreferenceStore implements KeyValueStore {

    public ConversationPreferences(String personKey) {
        super(ProgramAccess.getContext(), String.format(Locale.US, "%s_conversations", personKey));
        registerListener(PreferenceDispatcher.getInstance());
    }

    private static String buildKey(String key, String personId) {
        // For example, personId "7" with "old_app_message_sent" gives "old_app_message_sent_7".
        return String.format(Locale.US, "%s_%s", key, personId);
    }

    @Override
    public boolean isStored(String personId) {
        String key = buildKey("old_app_message_sent", personId);
        return getBoolean(key, false);
    }

    @Override
    public void store(String personId){
        String key = buildKey("old_app_message_sent", personId);
        putBoolean(key, true);
    }

    @Override
    public boolean discard(String personId) {
        String key = buildKey("activate_wallet_message_sent", personId);
        return getBoolean(key, false);
    }

    @Override
    public void forget(String personId){
        String key = buildKey("activate_wallet_message_sent", personId);
        putBoolean(key, true);
    }
}
