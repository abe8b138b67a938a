/*
 * Static builders that turn moment data into list items. Each list builder returns a new empty
 * list for null input, and the block builders drop entries whose factory returns null.
 * createSections fills a MomentSections object from a collection. It picks the teacher or student
 * lists of other users' moments by role and removes duplicate user ids. resolveRole works out
 * whether the current user relates to a moment as student, teacher or neither, by comparing the
 * moment's locale with the profile's locales.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.chatitem.MomentNotificationItem;
import com.zenvitor.language.android.chatitem.MomentSubItem;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentFactory {

    public static List<MomentItem> createBlocks(ProfileSession profile, List<Moment> moments, ContentType expectedContent) {
        if (moments == null)
            return new ArrayList<>();

        List<MomentItem> blockItems = new ArrayList<>(moments.size());
        for (Moment moment : moments) {
            MomentItem2 item = MomentItem2.create(profile, moment, expectedContent);
            // MomentItem2.create may reject a moment, so the result list can be shorter than the
            // input.
            if (item != null)
                blockItems.add(item);
        }
        return blockItems;
    }

    public static List<MomentItem> createSimpleItems(ProfileSession profile, List<MomentEntry> moments) {
        if (moments == null)
            return new ArrayList<>();

        List<MomentItem> simpleItems = new ArrayList<>(moments.size());
        for (MomentEntry moment : moments) {
            // One notification item per entry, with no filtering or de-duplication.
            simpleItems.add(new MomentNotificationItem(profile, moment));
        }
        return simpleItems;
    }

    public static List<MomentItem> createChildItems(ProfileSession profile, List<Moment> momentEntries, MomentItem2 parent, Collection<String> processedIds) {
        if (momentEntries == null || momentEntries.isEmpty())
            return new ArrayList<>();

        List<MomentItem> blockItems = new ArrayList<>(momentEntries.size());
        for (Moment moment : momentEntries) {
            // processedIds is shared and changed by the caller, so labels seen in earlier calls
            // are skipped too. It must be non-null and modifiable. A label is recorded before
            // create runs, so a rejected moment still blocks later moments with the same label.
            if (!processedIds.add(moment.getLabel()))
                continue;
            MomentSubItem item = MomentSubItem.create(profile, moment, parent);
            if (item != null)
                blockItems.add(item);
        }
        return blockItems;
    }

    public static MomentItem createChildItem(ProfileSession profile, Moment momentEntry, MomentItem2 parent) {
        return MomentSubItem.create(profile, momentEntry, parent);
    }

    public static MomentSections createSections(ProfileSession profile, MomentCollection category, UserRole role) {
        MomentSections sections = new MomentSections();
        sections.exercises = MomentFactory.createBlocks(profile, category.getExercises(), ContentType.Exercise);
        sections.questions = MomentFactory.createBlocks(profile, category.getQuestions(), ContentType.Question);

        List<Moment> others_exercises;
        List<Moment> others_questions;
        // TEACHER takes the teacher lists, and any other role, including NONE, takes the student
        // lists.
        if (role == UserRole.TEACHER) {
            others_exercises = category.getTeacherExercises();
            others_questions = category.getTeacherQuestions();
        } else {
            others_exercises = category.getStudentExercises();
            others_questions = category.getStudentQuestions();
        }

        sections.otherExercises = MomentFactory.createBlocks(profile, others_exercises, ContentType.Exercise);
        sections.otherQuestions = MomentFactory.createBlocks(profile, others_questions, ContentType.Question);
        sections.wordItems = MomentFactory.createWordItems(profile, category.getWordUsers());
        sections.phraseItems = MomentFactory.createWordItems(profile, category.getPhraseUsers());
        return sections;
    }

    public static List<UserProfileItem> createWordItems(ProfileSession profile, Collection<String> array) {
        if (array == null)
            return new ArrayList<>();

        // Removes duplicate user ids while keeping first-seen order. For example, ["a","b","a"]
        // gives items for a and b.
        Set<String> processedIds = new HashSet<>();
        List<UserProfileItem> blockItems = new ArrayList<>(array.size());
        for (String user_id : array) {
            if (!processedIds.add(user_id))
                continue;
            blockItems.add(new UserProfileItem(profile, user_id));
        }
        return blockItems;
    }

    public static UserRole resolveRole(ProfileSession profile, MomentRecord userMoment) {
        if (userMoment != null) {
            String momentSenderId = userMoment.getSenderId();
            // The user's own moment always resolves to NONE. The sender id must be non-null for
            // this comparison.
            if (momentSenderId.equals(profile.getUserId()))
                return UserRole.NONE;
        }

        if (userMoment == null)
            return UserRole.NONE;

        String momentLocale = userMoment.getLocale();
        if (StringUtils.isEmpty(momentLocale))
            return UserRole.NONE;

        ProfileDetails details = profile.getDetails();

        // Learning locales are checked before teaching ones. A user who both learns and teaches
        // the moment's locale therefore resolves to STUDENT.
        for (LocaleRecord localeItem : details.getLearnLocales()) {
            String locale = localeItem.getLocale();
            if (locale.equals(momentLocale)) {
                return UserRole.STUDENT;
            }
        }

        for (LocaleRecord localeItem : details.getTeachingLocales()) {
            String locale = localeItem.getLocale();
            if (locale.equals(momentLocale)) {
                return UserRole.TEACHER;
            }
        }

        return UserRole.NONE;
    }

    public static List<MomentHeader> createFileItems(ProfileSession profile, List<Timestamped> files) {
        if (files == null)
            return new ArrayList<>();

        List<MomentHeader> blockItems = new ArrayList<>(files.size());
        for (Timestamped backendFile : files) {
            // Every timestamped file becomes one MomentChatItem, typed as a MomentHeader.
            blockItems.add(new MomentChatItem(profile, backendFile));
        }
        return blockItems;
    }
}
