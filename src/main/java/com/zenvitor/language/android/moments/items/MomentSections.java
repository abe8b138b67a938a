/*
 * Plain holder for the lists that createSections fills: own and other users' questions and
 * exercises, plus user items for word and phrase users. The fields stay null until createSections
 * assigns them.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.chatitem.users.UserProfileItem;

import java.util.List;

public class MomentSections {
    public List<MomentItem> questions;
    public List<MomentItem> exercises;
    public List<MomentItem> otherQuestions;
    public List<MomentItem> otherExercises;
    public List<UserProfileItem> wordItems;
    public List<UserProfileItem> phraseItems;
}
