/*
 * Reuses the activity panels for the user's own posts. It retitles both feeds and replaces the
 * empty-text message with create-post placeholders.
 */
package com.zenvitor.language.android.controllers.feed;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.List;

public class MyPostsSection extends ActivityPanels {
    public MyPostsSection(View itemView, FeedSection.FeedSectionListener listener){
        super(itemView, listener);
        setQuestionsTitle(R.string.your_questions);
        setExercisesTitle(R.string.my_exercises);
    }

    /**
     * Left empty so that no empty text is stored; empty feeds show the action item set in
     * bindPosts instead.
     */
    @Override
    public void setNoPostsMessage(String userName) { }

    @Override
    public void bindPosts(List<MomentItem> questions, List<MomentItem> exercises) {
        studentActivity.setVisible(true);
        // The action is set again on every bind, which clears any empty text, so an empty list
        // always shows the create item.
        questionsFeed.setAction(FeedAction.CREATE_QUESTION, ProgramAccess.getStringById(R.string.post_a_question),
                ProgramAccess.getStringById(R.string.get_help_with_pronunciation_grammar_and_more));
        questionsFeed.bindItems(questions);

        teacherActivity.setVisible(true);
        exercisesFeed.setAction(FeedAction.CREATE_EXERCISE, ProgramAccess.getStringById(R.string.post_an_exercise),
                ProgramAccess.getStringById(R.string.teach_and_challenge_learners_by_creating_an_exercise));
        exercisesFeed.bindItems(exercises);
    }
}
