/*
 * Implements BeProvider on top of one LinkVariablesManager created from the context at
 * construction. Each settings getter goes back to the manager's getVariables on every call, so it
 * returns whatever the manager currently holds. markAsRead works on the current profile session's
 * chat room table. It advances read markers in memory, then saves all changed rooms in one batch.
 */
package com.zenvitor.language.android.servers;

import android.content.Context;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.data_access_layer.tables.ChatRoomDao;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables.VariableValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeServer implements BeProvider {
    private Context context;
    private ServerHub hub;
    private LinkVariablesManager linkVariablesManager;


    public BeServer(Context context, ServerHub hub) {
        this.context = context;
        this.hub = hub;
        this.linkVariablesManager = new com.zenvitor.language.android.help_classes.LinkVariablesManager(context);
    }

    @Override
    public LinkVariablesManager getBe() {
        return linkVariablesManager;
    }

    @Override
    public LinkVariables getBeSettings() {
        return linkVariablesManager.getVariables();
    }

    /**
     * Shared helper for the typed setting getters; it is not part of the interface.
     */
    public VariableValues getBeSetting() {
        return linkVariablesManager.getVariables().getValues();
    }

    @Override
    public VariableValues.AvatarSettings getBeTopics() {
        return getBeSetting().getAvatarsSettings();
    }

    @Override
    public VariableValues.EqPostSettings getBeLinks() {
        return getBeSetting().getEqPostSettings();
    }

    @Override
    public VariableValues.PostSettings getBeItems() {
        return getBeSetting().getPostSettings();

    }

    @Override
    public VariableValues.ChatMediaSettings getBeRoom() {
        return getBeSetting().getChatMediaSettings();
    }

    @Override
    public int getBeLevel() {
        return getBeSettings().getValues().getTsGood();
    }

    @Override
    public int getBeEngine() {
        // This reads from the variables themselves, not from their values as the other getters do.
        return getBe().getVariables().getOnlinePeriod();
    }

    @Override
    public VariableValues getBeProfile() {
        return getBeSettings().getValues();
    }

    @Override
    public AppConfig getCache() {
        return AppConfig.getInstance();
    }

    /**
     * A message's key names its chat room; rooms not stored locally are skipped. Without a current
     * profile nothing is marked.
     */
    @Override
    public void markAsRead(List<ChatMessage> messages) {
        ProfileSession profile = SessionManager.currentProfile();
        if (profile == null)
            return;
        ChatRoomDao rooms = profile.getDataAccess().getRoomDao();
        // The map is keyed by message key, so a room named by several messages is saved once. The
        // last room put for a key is the one written.
        Map<String, ChatRoom> changed = new HashMap<>();
        for (ChatMessage message : messages) {
            ChatRoom room = rooms.getMessageByKey(message.getKey(), false);
            // Markers only move forward. With lastReadId 10, a message with id 12 sets it to 12,
            // while one with id 8 or 10 changes nothing.
            if (room != null && room.getLastReadId() < message.getMessageId()) {
                room.updateLastReadId(message.getMessageId());
                changed.put(message.getKey(), room);
            }
        }
        // One write covers all changed rooms and is skipped when none changed. A database failure
        // is logged and not rethrown, so the caller cannot tell that the markers were not saved.
        try {
            if (!changed.isEmpty())
                rooms.updateMarkers(changed.values());
        } catch (DBaseException e) {
            AppLogger.logThrowable(e);
        }
    }

}
