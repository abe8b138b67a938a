package com.zenvitor.language.android.entities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.Collection;

public class ProfileBroadcaster {
    private ProfileContext context;

    ProfileBroadcaster(ProfileContext context) {
        this.context = context;
    }

    /**
     * Any number other than 1 is ignored.
     */
    public void onAction(int number) {
        // Action 1 refreshes the cached account and announces the update
        if (number == 1) {
            broadcastAccountUpdated();
        }
    }

    public ProfileContext getContext() {
        return context;
    }

    /**
     * The user's own profile is reloaded into the cache before the broadcast, so receivers read
     * fresh data. Any exception is logged, and in that case no broadcast is sent.
     */
    private void broadcastAccountUpdated() {
        try {
            ArrayList<String> ids = new ArrayList<>(1);
            ProfileContext ac = getContext();
            ids.add(ac.getUserId());
            // The returned value is not used; the call is made only for its effect on the cache.
            ac.getDataSource().getUserProfileCache().getProfiles((Collection<String>) ids);
            Bundle data = new Bundle();
            data.putString("UserId", ac.getUserId());
            this.sendBroadcast("ActionAccountUpdated", data);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Vocabulary groups fetched from the server were stored (VocabDao): their reference names are
     * announced as "ActionVocabGroupsSaved" ("RefNames"), so open views can reload them.
     */
    public void onVocabGroupsSaved(java.util.List<com.zenvitor.android.common.content.vocab.VocabGroup> groups) {
        ArrayList<String> refNames = new ArrayList<>(groups.size());
        for (com.zenvitor.android.common.content.vocab.VocabGroup group : groups)
            refNames.add(group.getReferenceName());
        Bundle data = new Bundle();
        data.putStringArrayList("RefNames", refNames);
        this.sendBroadcast("ActionVocabGroupsSaved", data);
    }

    /**
     * A read receipt came in (ChatBridge's message sender): the user userId has read the messages
     * up to messageId. It is announced as "ChatMessageRead" ("UserId", "MessageId"), so open chats
     * can show their messages as read.
     */
    public void show(String userId, int messageId) {
        Bundle data = new Bundle();
        data.putString("UserId", userId);
        data.putInt("MessageId", messageId);
        this.sendBroadcast("ChatMessageRead", data);
    }

    private void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(ProgramAccess.getProgramController()).sendBroadcast(intent);
    }

}
