/*
 * Builds the questions and exercises area from four FeedSections: a recent feed (FeedFilter.All)
 * and a personal feed (FeedFilter.Me) for each content type. Each pair sits under a SectionHeader,
 * and all four share one listener. The role chosen at construction decides each feed's empty-state
 * action, the personal more titles, and the header colors and icons; roles other than STUDENT and
 * TEACHER get none of these. bindMoments fills all four feeds, and updateFromTime removes one
 * moment from all of them.
 */
package com.zenvitor.language.android.controllers.feed;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.moments.items.MomentSections;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

public class QuestionsExercisesSection extends BaseSection {
    private SectionHeader questionsHeader;
    private FeedSection recentQuestions;
    private FeedSection myQuestions;
    private SectionHeader exercisesHeader;
    private FeedSection recentExercises;
    private FeedSection myExercises;
    private final UserRole role;
    private final FeedSection.FeedSectionListener listener;

    public QuestionsExercisesSection(UserRole role, View itemView, FeedSection.FeedSectionListener listener){
        super(itemView);
        this.role = role;
        this.listener = listener;

        questionsHeader = new SectionHeader(itemView.findViewById(R.id.pnlHeaderQuestions));
        recentQuestions = new FeedSection(listener, role,
                ContentType.Question, FeedFilter.All, itemView.findViewById(R.id.pnlFeedRecentQuestions));
        // Only the recent feeds get a more title here; the personal feeds get theirs in the
        // role-specific setup.
        recentQuestions.setMoreTitle(R.string.recent_questions);

        myQuestions = new FeedSection(listener, role, ContentType.Question, FeedFilter.Me,
                itemView.findViewById(R.id.pnlFeedYourQuestions));

        exercisesHeader = new SectionHeader(itemView.findViewById(R.id.pnlHeaderExercises));
        recentExercises = new FeedSection(listener, role, ContentType.Exercise, FeedFilter.All,
                itemView.findViewById(R.id.pnlFeedRecentExercises));
        recentExercises.setMoreTitle(R.string.recent_exercises);

        myExercises = new FeedSection(listener, role, ContentType.Exercise, FeedFilter.Me, itemView.findViewById(R.id.pnlFeedYourExercises));

        // Setup runs after all four feeds exist, because it sets actions on each of them and
        // titles on the personal ones.
        if(role == UserRole.STUDENT)
            setupStudentSections();
        else if(role == UserRole.TEACHER)
            setupTeacherSections();

        questionsHeader.setMoreVisible(false);
        questionsHeader.setTitle(ProgramAccess.getStringById(R.string.questions));
        exercisesHeader.setMoreVisible(false);
        exercisesHeader.setTitle(ProgramAccess.getStringById(R.string.exercises));
    }

    /**
     * When the recent feeds are empty, students are offered to create a question or invite
     * friends. When their own feeds are empty, they are offered to post a question or open popular
     * exercises. Headers and icons use purple.
     */
    private void setupStudentSections() {
        recentQuestions.setAction(FeedAction.CREATE_QUESTION, ProgramAccess.getStringById(R.string.no_language_matches),
                ProgramAccess.getStringById(R.string.sorry_no_posts_available_be_the_first_to_post_one));
        recentExercises.setAction(FeedAction.INVITE_FRIENDS, ProgramAccess.getStringById(R.string.no_language_matches),
                ProgramAccess.getStringById(R.string.sorry_no_posts_available_invite_friends_who_can_teach));

        myQuestions.setMoreTitle(R.string.your_questions).setAction(FeedAction.CREATE_QUESTION,
                ProgramAccess.getStringById(R.string.post_a_question), ProgramAccess.getStringById(R.string.get_help_with_pronunciation_grammar_and_more));
        myExercises.setMoreTitle(R.string.exercises_i_did).setAction(FeedAction.OPEN_EXERCISES_POPULAR,
                ProgramAccess.getStringById(R.string.do_an_exercise), ProgramAccess.getStringById(R.string.challenge_yourself_and_learn_more_by_working_on_exercises));

        styleHeader(questionsHeader, UserRole.STUDENT);
        styleHeader(exercisesHeader, UserRole.STUDENT);
        ImageLoaderHelper.setTintedResourceImage(questionsHeader.getIcon(), R.drawable.ic_dashboard_header_question, R.color.lrp_purple8);
        ImageLoaderHelper.setTintedResourceImage(exercisesHeader.getIcon(), R.drawable.ic_dashboard_header_exercise, R.color.lrp_purple8);
    }

    /**
     * Teachers mirror this: invite friends for empty recent questions and create an exercise for
     * empty recent exercises. For their own feeds they are offered to answer popular questions or
     * post an exercise. Headers and icons use green.
     */
    private void setupTeacherSections() {
        recentQuestions.setAction(FeedAction.INVITE_FRIENDS, ProgramAccess.getStringById(R.string.no_language_matches),
                ProgramAccess.getStringById(R.string.sorry_no_posts_available_invite_friends_who_want_to_learn));
        recentExercises.setAction(FeedAction.CREATE_EXERCISE, ProgramAccess.getStringById(R.string.no_language_matches),
                ProgramAccess.getStringById(R.string.sorry_no_posts_available_be_the_first_to_post_one));

        myQuestions.setMoreTitle(R.string.question_i_answered).setAction(FeedAction.OPEN_QUESTIONS_POPULAR,
                ProgramAccess.getStringById(R.string.answer_some_questions), ProgramAccess.getStringById(R.string.help_learners_with_pronunciation_grammar_and_more));
        myExercises.setMoreTitle(R.string.my_exercises).setAction(FeedAction.CREATE_EXERCISE,
                ProgramAccess.getStringById(R.string.post_an_exercise), ProgramAccess.getStringById(R.string.teach_and_challenge_learners_by_creating_an_exercise));

        styleHeader(questionsHeader, UserRole.TEACHER);
        styleHeader(exercisesHeader, UserRole.TEACHER);
        ImageLoaderHelper.setTintedResourceImage(questionsHeader.getIcon(), R.drawable.ic_dashboard_header_question, R.color.lrp_green11);
        ImageLoaderHelper.setTintedResourceImage(exercisesHeader.getIcon(), R.drawable.ic_dashboard_header_exercise, R.color.lrp_green11);
    }

    /**
     * Each list must be mutable, because empty ones receive the placeholder action item.
     * otherQuestions and otherExercises go to the personal feeds.
     */
    public void bindMoments(MomentSections moments) {
        recentQuestions.bindItems(moments.questions);
        recentExercises.bindItems(moments.exercises);

        myExercises.bindItems(moments.otherExercises);
        myQuestions.bindItems(moments.otherQuestions);
    }

    /**
     * Only the two headers show progress; the FeedSections have no progress view of their own.
     */
    public void setProgressVisible(boolean progressVisible){
        questionsHeader.setProgressVisible(progressVisible);
        exercisesHeader.setProgressVisible(progressVisible);
    }

    /**
     * The value is used as a moment id in each feed's removeItemById. Feeds backed by an
     * uninflated ViewStub have no adapter yet, so call this only after bindMoments.
     */
    public void updateFromTime(long timestamp) {
        myExercises.removeItemById(timestamp);
        myQuestions.removeItemById(timestamp);
        recentQuestions.removeItemById(timestamp);
        recentExercises.removeItemById(timestamp);
    }
}
