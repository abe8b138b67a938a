/*
 * Resolves or creates the chat room between the current profile and a user passed in a Bundle,
 * then prepares a chat controller for it. load picks the controller by chat type and looks for an
 * existing room. If none is found, it asks the chat module to create one, up to ten times.
 * Creating a chat builds settings from backend timestamps, with a restriction status for each
 * other participant from resolveRestriction. The resolved room is bound to the controller and the
 * participant profiles cached under it are attached.
 */
package com.zenvitor.language.android.loaders;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatSettings;
import com.zenvitor.chat.conversation.ChatUser;
import com.zenvitor.chat.conversation.MessageOptions;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.data_access_layer.tables.ChatRoomDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSettings;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatController;
import com.zenvitor.language.android.servers.chat.ChatGameController;
import com.zenvitor.language.android.servers.chat.ChatLessonController;
import com.zenvitor.language.android.servers.chat.ChatMessageController;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class ChatSessionLoader {

    private final int chatType;
    private final ProfileSession profile;

    public ChatSessionLoader(ProfileSession profile, int chatType) {
        this.chatType = chatType;
        this.profile = profile;
    }

    /**
     * Chat types 0, 4 and 7 map to the game, lesson and message controllers, and any other type
     * falls back to a game controller, so load always has a non-null controller to return.
     */
    private ChatBaseHost createLoader() {
        switch (chatType) {
            case 0:
                return new ChatGameController(profile);
            case 4:
                return new ChatLessonController(profile);
            case 7:
                return new ChatMessageController(profile);
        }
        return new ChatGameController(profile);
    }

    /**
     * Reads a "User" profile string and a "ChatId" from the first Bundle. It returns the bare
     * controller when no chat could be found or created. It returns null when the room cannot be
     * loaded by key or there is no current profile. Any exception, including a missing Bundle, is
     * logged and the bare controller is returned.
     */
    public ChatBaseHost load(Bundle... params) {
        ChatBaseHost chatAdapter = createLoader();
        try {
            Bundle arguments = params[0];
            ProfileDetails player = ProfileFactory.parseProfile(arguments.getString("User", null));
            String chatId = arguments.getString("ChatId", null);
            ChatRoom mbChat = findChat(player.getUserId());

            // Chat creation is tried only while no id was passed and no room matched, at most ten
            // times; saveMessage returns an empty string when "User" is missing, so in that case
            // all ten attempts run without effect.
            int count = 10;
            while(TextUtils.isEmpty(chatId) && count > 0 && mbChat == null) {
                chatId = saveMessage(arguments);
                count--;
            }

            if (TextUtils.isEmpty(chatId) && mbChat == null)
                return chatAdapter;

            if (mbChat == null)
                mbChat = getChatDao().getMessageByKey(chatId, true);

            ProfileInfo profileInfo = getProfile().getCurrentProfile();
            if(mbChat == null || profileInfo == null)
                return null;

            // Flag 4 is added, and the chat saved (its flags, which the room's full update leaves), only when the
            // chat is not archived.
            if (!mbChat.isArchived()) {
                mbChat.addFlag(4);
                getChatDao().insertPart(mbChat);
            }

            chatAdapter.setCallback(mbChat);
            // The room id is the parent id under which the participant profiles are looked up in
            // the profile cache.
            addMessages(chatAdapter, mbChat.getId());
            return chatAdapter;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return chatAdapter;
    }

    /**
     * First takes the first room stored for this user with exactly this chat type. Otherwise it
     * searches rooms by text matching the user id and returns the first whose type normalizes to
     * the same code as chatType, so types sharing a normalized code count as one. Returns null
     * when nothing matches.
     */
    private ChatRoom findChat(final String userId) {
        List<ChatRoom> chatModel = getProfile().getDataAccess().chatDao().getByUserAndId(userId, chatType);
        if (chatModel != null && !chatModel.isEmpty())
            return chatModel.get(0);

        int chatTypeNormalized = MessageTypes.normalizeCode(chatType);
        chatModel = getProfile().getDataAccess().chatDao().findByText(userId);
        if (chatModel != null && !chatModel.isEmpty()) {
            for (ChatRoom model : chatModel) {
                if (chatTypeNormalized == MessageTypes.normalizeCode(model.getType()))
                    return model;
            }
        }
        return null;
    }

    private UserProfileCache getChatRepository() {
        return getProfile().getDataAccess().profileCache();
    }

    private ChatRoomDao getChatDao() {
        return getProfile().getDataAccess().chatDao();
    }

    private ProfileSession getProfile() {
        return profile;
    }

    /**
     * Does nothing when the controller has pending items or there is no current profile; otherwise
     * each cached profile goes to setProfile. The repository result is iterated directly, so it
     * must not be null.
     */
    public void addMessages(final ChatController adapter, final int parentId) {
        if (adapter.getPendingCount() == 0) {
            List<ProfileDetails> profiles = getChatRepository().getProfilesByParentId(parentId);

            ProfileInfo profileInfo = getProfile().getCurrentProfile();
            if (profileInfo != null) {
                for (ProfileDetails profile : profiles)
                    adapter.setProfile(profile);
            }
        }
    }

    /**
     * Returns the chat module's id for a new chat, or an empty string when there is no "User". The
     * other user's profile is read from the cache, or saved to it first. Both the payload and the
     * options items list the other user before the current profile, which must exist because its
     * user id is read directly.
     */
    private String saveMessage(Bundle arguments) {
        String userData = arguments.getString("User");
        if (StringUtils.isEmpty((CharSequence) userData)) {
            return "";
        }

        ProfileDetails userInfo = ProfileFactory.parseProfile(userData);
        MessageOptions messageOptions = new MessageOptions(chatType);
        ProfileInfo profile = getProfile().getCurrentProfile();
        messageOptions.contact = profile;
        messageOptions.items = new ArrayList<>();

        UserProfileCache profileRepo = getChatRepository();
        ProfileDetails cachedProfile = profileRepo.getProfile(userInfo.getUserId());
        if (cachedProfile == null)
            cachedProfile = profileRepo.saveProfile(userInfo);

        ArrayList<ProfileDetails> friends = new ArrayList<>();
        friends.add(cachedProfile);
        friends.add(profile);
        messageOptions.source = buildChatPayload(profile.getUserId(), friends);

        // A non-empty "lng" argument only selects the "def" text on the payload; the language
        // value itself is not used.
        if (!TextUtils.isEmpty(arguments.getString("lng", null)))
            messageOptions.source.setSelectedText("def");
        messageOptions.items.add(cachedProfile);
        messageOptions.items.add(profile);

        return getProfile().getChatModule().createChat(messageOptions);
    }

    /**
     * The sync group and timestamp part come from the backend variables, and every profile becomes
     * a ChatUser with access policy 1. The profile matching ignoreUserId only sets the chat
     * timestamp from its computed score. Every other user gets a trash status and a sort order. A
     * JSONException from saveUsers is logged and the settings are still returned.
     */
    private ChatSettings buildChatPayload(String ignoreUserId, ArrayList<ProfileDetails> profiles) {
        ChatSettings chatInfo = new ChatSettings();

        LinkVariablesManager.LinkVariables.VariableValues variables = ServerRegistry.getProvider().getBeSettings().getValues();
        chatInfo.setSyncGroup(variables.getTsGood());
        chatInfo.setTimestampPart(variables.getTsPerfect());

        try {
            List<ChatUser> chatUsers = new ArrayList<>(profiles.size());
            for (ProfileDetails user : profiles) {
                ChatUser chatUser = new ChatUser();
                chatUser.setUserId(user.getUserId());
                chatUser.setAccessPolicy(1);

                if (user.getUserId().equals(ignoreUserId)) {
                    chatInfo.setTimestamp(ProfileHelper.computeScore((HasCounter) user));
                } else {
                    ProfileSettings accessPolicy = user.getSettings();
                    int trashStatus = resolveRestriction(accessPolicy, user);

                    // A restriction is lifted, 1 becoming 0, when the chat manager already holds
                    // an entry for that user.
                    if (trashStatus == 1
                            && ChatManager.containsEntry(getProfile(), user.getUserId()))
                        trashStatus = 0;

                    chatUser.setTrashStatus(trashStatus);
                    // With flag 64 on, the sort order comes from the alternative settings instead
                    // of the main ones.
                    chatUser.setSortOrder(FeatureFlags.hasFlag64()
                            ? accessPolicy.getAlternative().getSortOrder()
                            : accessPolicy.getSortOrder());
                }
                chatUsers.add(chatUser);
            }
            chatInfo.saveUsers(chatUsers);
        } catch (JSONException e) {
            AppLogger.logThrowable(e);
        }
        return chatInfo;
    }

    // Returns 1 when the user's settings restrict the chat with the current profile, 0 otherwise.
    private int resolveRestriction(final ProfileSettings accessPolicy, final ProfileDetails user) {
        // The checks run in order and the first restricting rule returns; each compares the
        // current profile, which must exist, with the other user's settings.
        ProfileInfo profile = getProfile().getCurrentProfile();
        if (FeatureFlags.hasFlag64()
                && accessPolicy.requiresFlags()
                && !ProfileHelper.hasNonZeroFlags((HasCounter) profile))
            return 1;

        // 172800000 ms is 48 hours, so a current profile created less than two days ago is
        // restricted.
        if (accessPolicy.blocksNewAccounts()
                && new Date().getTime() - profile.getCreatedAt().getTimeInMillis() < 172800000L)
            return 1;

        if (accessPolicy.blocksOtherGroup() && profile.getGender() != user.getGender())
            return 1;

        if (accessPolicy.blocksSameGroup() && profile.getGender() == user.getGender())
            return 1;

        if (accessPolicy.blocksEveryone())
            return 1;

        // The age is restricted when it falls inside the configured bounds, and a bound of zero or
        // less counts as unset. With from 18 and to 25, age 20 returns 1; with only from 18, any
        // age of 18 or more returns 1. A birth date that fails to parse skips this check.
        if (accessPolicy.filtersByAge() && !TextUtils.isEmpty(profile.getBirthDate())) {
            Date userBirth = null;
            try {
                userBirth = com.zenvitor.chat.util.DateUtils2.parseStamp(profile.getBirthDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (userBirth != null) {
                try {
                    int age = DateUtils2.getYearsBetween(userBirth, Calendar.getInstance().getTime());
                    if (accessPolicy.getAgeFrom() > 0 && age >= accessPolicy.getAgeFrom()
                            && accessPolicy.getAgeTo() > 0 && age <= accessPolicy.getAgeTo())
                        return 1;
                    if (accessPolicy.getAgeFrom() > 0 && accessPolicy.getAgeTo() <= 0 && age >= accessPolicy.getAgeFrom())
                        return 1;
                    if (accessPolicy.getAgeTo() > 0 && accessPolicy.getAgeFrom() <= 0 && age <= accessPolicy.getAgeTo())
                        return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // At least one tag must be shared, so a current profile with no tags is always restricted
        // here.
        if (accessPolicy.requiresCommonTags()) {
            boolean hasInterest = false;
            final HashSet<String> profileTags = new HashSet<>(profile.getTags());
            final HashSet<String> userTags = new HashSet<>(user.getTags());

            for (String tag : profileTags) {
                hasInterest = userTags.contains(tag);
                if (hasInterest)
                    break;
            }

            if (!hasInterest)
                return 1;
        }

        // Restricted when the current profile's region is in the user's blocked list; an empty
        // region skips the check.
        if (accessPolicy.filtersByRegion() && !TextUtils.isEmpty(profile.getRegion())) {
            HashSet<String> black = new HashSet<>(accessPolicy.getBlockedRegions());
            if (black.contains(profile.getRegion()))
                return 1;
        }

        List<LocaleRecord> profileLangs = profile.getSpokenLanguages();
        List<LocaleRecord> profileLangsLearn = profile.getLangsLearn();
        List<LocaleRecord> profileLangsAll = new ArrayList<>(profileLangs);
        profileLangsAll.addAll(profileLangsLearn);

        List<LocaleRecord> userLangs = user.getSpokenLanguages();
        List<LocaleRecord> userLangsLearn = user.getLangsLearn();

        List<LocaleRecord> userLangsAll = new ArrayList<>(userLangs);
        userLangsAll.addAll(userLangsLearn);

        // profile langs <- user langs
        if (accessPolicy.requiresCommonLanguage()) {
            // Restricted when no language, spoken or learned, is shared between the two profiles.
            boolean exists = false;
            for (LocaleRecord lang : userLangsAll) {
                exists = profileLangsAll.contains(lang);
                if (exists)
                    break;
            }
            if (!exists)
                return 1;
        }

        // user langs -> profile langs
        if (accessPolicy.requiresLearningMatch()) {
            // Restricted unless some language the user is learning is one the current profile
            // speaks; a user learning nothing is always restricted.
            boolean exists = false;
            for (LocaleRecord lang : user.getLangsLearn()) {
                exists = profileLangs.contains(lang);
                if (exists)
                    break;
            }
            if (!exists)
                return 1;
        }
        return 0;
    }

}
