package com.zenvitor.language.android.servers.chat.ongoing;

import android.text.TextUtils;

import com.zenvitor.chat.callbacks.ListUpdateListener;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one game ChatSessionController per chat room id, created on first request and reused.
 * Chat list updates are forwarded to that room's controller on the UI executor.
 */
public class ChatLoaderRegistry implements ListUpdateListener {
    private final Map<Integer, ChatSessionController> controllers = new ConcurrentHashMap<>();
    private final ProfileSession profile;

    public ChatLoaderRegistry(ProfileSession profile) {
        this.profile = profile;
    }

    /**
     * Returns null for an id of 0 or below, an empty name, a room that is no game, or a controller
     * that cannot start; that failure is logged and not cached, so the next call tries again.
     */
    public synchronized ChatSessionController getController(ChatRoom chatRoom) {
        ChatSessionController controller = controllers.get(chatRoom.getId());
        // Only game rooms (type 4) have one: the chat module reports every room's messages here.
        if (controller == null && chatRoom.getId() > 0 && !TextUtils.isEmpty(chatRoom.getName())
                && MessageTypes.normalizeCode(chatRoom.getType()) == 4) {
            try {
                controller = new ChatSessionController(profile, chatRoom);
                controllers.put(chatRoom.getId(), controller);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return controller;
    }

    public void clear() {
        controllers.clear();
    }

    @Override
    public void onItemsAdded(final ChatRoom room, final List<ChatEntry> entries) {
        if (room == null)
            return;
        // The chat list shows the room's new last message and unread count.
        ChatManager.refresh(profile);
        BackgroundExecutors.getUiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ChatSessionController controller = getController(room);
                if (controller != null)
                    controller.insertMessages(entries);
            }
        });
    }

    @Override
    public void onItemsRemoved(final ChatRoom room, final List<ChatEntry> entries) {
        if (room == null)
            return;
        ChatManager.refresh(profile);
        BackgroundExecutors.getUiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ChatSessionController controller = getController(room);
                if (controller != null)
                    controller.appendMessages(entries);
            }
        });
    }
}
