/*
 * Makes sure chat rooms exist for three fixed user codes. refreshUsers compares the rooms returned
 * by the DAO with the code list. A full match sets AppConfig's practice-bot flag. A list of any
 * other size gathers the users and opens a room loader for each one. A null list does nothing.
 */
package com.zenvitor.language.android.entities.chat.bridge;

import android.os.Bundle;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.ChatGroupHost;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.LessonChatHost;
import com.zenvitor.language.android.servers.chat.loaders.RoomLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatUsersTask extends ServiceBase {

    /**
     * Only the count of these codes, three, is compared with the rooms found, and openChats picks
     * a loader by matching each code.
     */
    private final List<String> userCodes = Arrays.asList("2112", "1234", "1007");
    ChatUsersTask(ProfileSession profile) {
        super(profile);
    }

    public void refreshUsers() {
        Map<String, ProfileDetails> users = getDataAccess().getProfileCache().getCachedUsers(userCodes);
        List<ChatRoom> rooms = getDataAccess().getChatRoomDao().getByUids(userCodes);
        // Example: rooms found for two of the three codes give a size of 2, not 3, so loaders
        // start for every user in the map, including the two that already have rooms.
        if (rooms == null || rooms.size() != userCodes.size())
            openChats(rooms == null ? null : fetchMissingUsers(users));
        else
            AppConfig.getInstance().setHasPracticeBot(true);
    }

    /**
     * Keeps the cached profiles, and fetches, saves and merges those whose cached value is null; a
     * code absent from the cached map is not fetched.
     */
    private Map<String, ProfileDetails> fetchMissingUsers(Map<String, ProfileDetails> cachedUsers) {
        Map<String, ProfileDetails> users = new HashMap<>();
        List<String> notCached = new ArrayList<>();
        for (Map.Entry<String, ProfileDetails> entry : cachedUsers.entrySet()) {
            String key = entry.getKey();
            ProfileDetails user = entry.getValue();
            if (user != null) {
                users.put(key, user);
            } else {
                notCached.add(key);
            }
        }
        users.putAll(getDataAccess().getProfileCache().getProfilesAndSave(notCached));
        return users;
    }

    /**
     * Each user gets a Bundle holding its profile's toString under User. The code picks the host
     * type and the loader call, and codes other than the three are skipped.
     */
    private void openChats(Map<String, ProfileDetails> users) {
        if (users != null) {
            for (Map.Entry<String, ProfileDetails> entry : users.entrySet()) {
                String key = entry.getKey();
                Bundle create = new Bundle();
                create.putString("User", entry.getValue().toString());
                if (key.equals("2112")) {
                    RoomLoader<ChatGroupHost> loader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<ChatGroupHost>() {});
                    loader.loadMessages(create, 1, loader);
                } else if (key.equals("1234")) {
                    RoomLoader<ChatViewHost> loader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<ChatViewHost>() {});
                    loader.loadByType(create, 4, loader);
                } else if (key.equals("1007")) {
                    RoomLoader<LessonChatHost> loader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<LessonChatHost>() {});
                    loader.loadByType(create, 7, loader);
                }
            }
        }
    }

}
