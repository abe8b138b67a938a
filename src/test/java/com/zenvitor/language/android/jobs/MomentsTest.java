package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityPostDetails;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.UserRole;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: moments. A post written on the create-post screen shows in the dashboard and the feeds tab and opens in its details,
 * where liking and commenting wait for a complete profile;
 * another user's like and comment reach it (the details list the comment, the notices screen tells of both).
 */
public class MomentsTest extends JobTest {

    private static final String TEXT = "What does 'cheers' mean?";

    /** Signs in, writes a text question on the create-post screen; the main screen's feed then shows it. */
    private MainActivity postQuestion() throws Exception {
        signIn();
        MainActivity main = openMain();
        MainScreenTest.settle();
        // The create-post screen as the dashboard's "Post a question" opens it.
        final Activity create = open(ActivityEQCreateMain.class,
                ActivityEQCreateMain.createIntent(main, UserRole.STUDENT, ContentType.Question));
        create.findViewById(R.id.tabText).performClick();
        waitUntil("the text sub-types", () -> FindPalsTest.withText(create.getWindow().getDecorView(), "What does this mean?") != null);
        clickCard(create.getWindow().getDecorView(), "What does this mean?");
        waitUntil("the question text", () -> create.findViewById(R.id.etxt1) != null);
        ((EditText) create.findViewById(R.id.etxt1)).setText(TEXT);
        create.findViewById(R.id.btnPost).performClick();
        waitUntil("the publishing", create::isFinishing);
        final MainActivity again = openMain();
        waitUntil("the post in the feed", () -> texts(again.findViewById(R.id.pnlFeedYourQuestions)).contains(TEXT));
        return again;
    }

    /** The post's details, opened from its card (in the dashboard's strip or the feeds tab). */
    private Activity openDetails(MainActivity main, View feed) throws Exception {
        clickCard(feed, TEXT);
        Activity details = openNext(main);
        MainScreenTest.settle();
        assertEquals(ActivityPostDetails.class, details.getClass());
        return details;
    }

    private static void clickCard(View root, String text) {
        View card = FindPalsTest.withText(root, text);
        while (!card.hasOnClickListeners())
            card = (View) card.getParent();
        card.performClick();
    }

    /** The post as another user reads it from the stand-in. */
    private JSONObject postSeenBy(String authorization) throws Exception {
        return new JSONObject(CreateQuestionTest.lp(port, "getpost", authorization, "{}"))
                .getJSONObject("data").getJSONObject("posts").getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void postIsShownAndLikeAndCommentWaitForACompleteProfile() throws Exception {
        MainActivity main = postQuestion();
        // "More" of the strip opens the feeds tab, which lists it too.
        main.findViewById(R.id.pnlFeedYourQuestions).findViewById(R.id.btnMore).performClick();
        MainScreenTest.settle();
        View feeds = main.getSupportFragmentManager().findFragmentByTag("tabMainStudent")
                .getChildFragmentManager().findFragmentByTag("feeds").getView();
        assertTrue(texts(feeds.findViewById(R.id.swipeContainer)).contains(TEXT));
        Activity details = openDetails(main, feeds.findViewById(R.id.swipeContainer));
        assertTrue(texts(details.getWindow().getDecorView()).contains(TEXT));

        // A new account's profile is not complete: liking and commenting are refused and send nothing.
        details.findViewById(R.id.pnlBtnLike).performClick();
        MainScreenTest.settle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("You must complete your profile before using this feature"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) details.findViewById(R.id.editText)).setText("Is it 'thanks'?");
        details.findViewById(R.id.btnSend).performClick();
        MainScreenTest.settle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("You must complete your profile before using this feature"));
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject post = postSeenBy(bob);
        assertEquals(0, post.getJSONObject("dynamic").getJSONObject("likes").length());
        assertEquals(0, post.getJSONObject("dynamic").getInt("comments"));
    }

    @Test
    public void anotherUsersLikeAndCommentReachThePost() throws Exception {
        MainActivity main = postQuestion();
        // Bob, on another phone, likes and answers the question.
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        String postId = postSeenBy(bob).getString("id");
        CreateQuestionTest.lp(port, "putlike", bob, new JSONObject().put("targetId", postId).put("type", 1).toString());
        CreateQuestionTest.lp(port, "putcomment", bob, "{\"commentIds\":[{\"tid\":\"" + postId
                + "\",\"tp\":3,\"ctp\":1,\"data\":\"{\\\"txt\\\":\\\"It means thanks\\\"}\"}]}");

        final Activity details = openDetails(main, main.findViewById(R.id.pnlFeedYourQuestions));
        waitUntil("Bob's answer", () -> texts(details.findViewById(R.id.list)).contains("Bob\nIt means thanks"));
        details.finish();

        main.findViewById(R.id.btnBell).performClick();
        final Activity notices = openNext(main);
        waitUntil("the notices", () -> texts(notices.findViewById(R.id.list)).contains("Bob answered your en question"));
        assertTrue(texts(notices.findViewById(R.id.list)).contains("Bob reacted to your en question"));
    }
}
