/*
 * Collects logins from chat items and sends them in one markAsRead call. An expandable item that
 * is its own ProfileHolder adds its chat session's owner and skips the type check. An item of type
 * -100 is read as a RemovedMessagesGroup and adds the owner of each removed message. Exceptions
 * are logged and not rethrown.
 */
package com.zenvitor.language.android.tasks;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.ProfileHolder;
import com.zenvitor.language.android.chatitem.RemovedMessagesGroup;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.List;

/*
Collects the owners of the given chat items and passes them to the provider.
 */
public class ChatSyncTask extends ServiceBase implements Runnable {

    private final Iterable<ChatMessage> items;

    public ChatSyncTask(ProfileSession profileSession, Iterable<ChatMessage> items) {
        super(profileSession);
        this.items = items;
    }

    @Override
    public void run() {
        try {
            List logins = new ArrayList<>();
            for (ChatMessage ci : items) {
                // Expandable items are cast to ProfileHolder; one that is not own still falls
                // through to the type check.
                if (ci.isExpandable()) {
                    ProfileHolder ph = (ProfileHolder) ci;
                    if (ph.isOwn()) {
                        logins.add(ph.getChatSession().getOwner());
                        continue;
                    }
                }
                if (ci.getType() == -100) {
                    RemovedMessagesGroup group = (RemovedMessagesGroup)ci;
                    for (ConversationItem i : group.getRemovedMessages())
                        logins.add(i.getOwner());
                }
            }
            // Logins are not deduplicated, and with none collected the provider is not called.
            if (logins.size() > 0) {
                getBeProvider().markAsRead(logins);
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }


}
