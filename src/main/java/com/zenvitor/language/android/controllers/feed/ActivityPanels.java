/*
 * Builds a pair of activity panels from one parent view: a student-activity header over a
 * questions feed and a teacher-activity header over an exercises feed. Both feeds use
 * FeedFilter.Me and share one listener. Both headers start hidden. setNoPostsMessage only stores
 * empty-state text in each FeedSection; that text takes effect when bindPosts later binds the item
 * lists and reveals the headers. Subclasses reach the four package-private fields directly and may
 * replace both public steps.
 */
package com.zenvitor.language.android.controllers.feed;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

import java.util.List;

public class ActivityPanels {
    final TextHeaderController studentActivity;
    final TextHeaderController teacherActivity;
    final FeedSection questionsFeed;
    final FeedSection exercisesFeed;

    public ActivityPanels(View view, FeedSection.FeedSectionListener listener){
        studentActivity = new TextHeaderController(view.findViewById(R.id.viewStudentActivity));
        teacherActivity = new TextHeaderController(view.findViewById(R.id.viewTeacherActivity));
        studentActivity.setText(ProgramAccess.getStringById(R.string.student_activity));
        teacherActivity.setText(ProgramAccess.getStringById(R.string.teacher_activity));
        studentActivity.setVisible(false);
        teacherActivity.setVisible(false);

        // FeedSection applies these colors and the more title only while binding its views. That
        // happens in its constructor for an already inflated view, or in the first bindItems for a
        // ViewStub.
        questionsFeed = new FeedSection(listener, UserRole.STUDENT, ContentType.Question,
                FeedFilter.Me, view.findViewById(R.id.pnlFeedYourQuestions));
        questionsFeed.setMoreBackgroundColor(R.color.white);
        questionsFeed.setBackgroundColor(R.color.white);
        questionsFeed.setMoreTitle(R.string.questions);

        exercisesFeed = new FeedSection(listener, UserRole.TEACHER, ContentType.Exercise,
                FeedFilter.Me, view.findViewById(R.id.pnlFeedYourExercises));
        exercisesFeed.setMoreBackgroundColor(R.color.white);
        exercisesFeed.setBackgroundColor(R.color.white);
        exercisesFeed.setMoreTitle(R.string.exercises);
    }

    /**
     * Formats the user name into each localized no-posts string and passes the result through
     * SpanFormatter with the color-tag pattern, so tagged parts become spans. The text shows only
     * if the matching list is empty when bindPosts runs.
     */
    public void setNoPostsMessage(String userName) {
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format(
                ProgramAccess.getStringById(R.string.name_has_not_posted_any_questions_yet), userName));
        questionsFeed.setEmptyText(SpanFormatter.format(builder, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser()));

        builder = new SpannableStringBuilder(String.format(
                ProgramAccess.getStringById(R.string.name_has_not_posted_any_exercises_yet), userName));
        exercisesFeed.setEmptyText(SpanFormatter.format(builder, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser()));
    }

    /**
     * Shows each header and binds its feed. An empty list shows the stored empty text if there is
     * one; with no text and no action, that feed section is hidden.
     */
    public void bindPosts(List<MomentItem> questions, List<MomentItem> exercises) {
        studentActivity.setVisible(true);
        questionsFeed.bindItems(questions);

        teacherActivity.setVisible(true);
        exercisesFeed.bindItems(exercises);
    }

    public void setQuestionsTitle(int res) {
        questionsFeed.setMoreTitle(res);
    }

    public void setExercisesTitle(int res) {
        exercisesFeed.setMoreTitle(res);
    }
}
