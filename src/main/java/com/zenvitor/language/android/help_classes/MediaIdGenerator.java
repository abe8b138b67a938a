/*
 * Builds string ids for user media, chat media and files from a user id, a version, the current
 * time and a random UUID, and maps ids to relative paths under "usermedia".
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.chat.util.DateUtils2;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class MediaIdGenerator {

    public static MediaIdGenerator instance = new MediaIdGenerator();

    /**
     * Example: generateUserId("42", 3) gives u42_2_3_<millis>_<uuid>, where the 2 is fixed; the
     * chat form puts ch<chatKey>_ in front of the same pattern.
     */
    private static final String  FORMAT_USER_ID = "u%s_%d_%d_%d_%s";
    private static final String  FORMAT_CHAT_ID = "ch%s_u%s_%d_%d_%d_%s";
    private static final String  FORMAT_FILE_ID = "u%s_%s_%d";

    public static boolean matches(String id, String regex) {
        return id.matches(regex);
    }

    public String generateUserId(String userId, int version){
        return String.format(Locale.US, FORMAT_USER_ID, userId, 2, version, DateUtils2.nowMillis(), UUID.randomUUID());
    }

    public String generateChatId(String chatKey, String userId, int version){
        return String.format(Locale.US, FORMAT_CHAT_ID, chatKey, userId, 2, version, DateUtils2.nowMillis(), UUID.randomUUID());
    }

    public String generateFileId(String userId, int version, String guid){
        return String.format(Locale.US, FORMAT_FILE_ID, userId, guid, version);
    }

    public String generateUniqueId(String userId) {
        String uuid = UUID.randomUUID().toString();
        return String.format(Locale.US, "%s", "u" + userId + "_" + uuid);
    }

    /**
     * Type 0 and unknown types make a user id with version 1; type 1 makes a chat id whose version
     * is the type itself, 1; type 2 makes u<userId>_<uuid>.
     */
    public String generateIdByType(String chatKey, String userId, int type) {
        switch (type) {
            case 0:
                    return generateUserId(userId, 1);
            case 1:
                    return generateChatId(chatKey, userId, type);
            case 2:
                    return generateUniqueId(userId);
            default:
                    return generateUserId(userId, 1);
        }
    }

    public String userMediaPath(String id) {
        return "usermedia" + File.separator + id;
    }
}
