package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityPostDetails;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.UserRole;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: moments. A post written on the create-post screen shows in the dashboard and the feeds tab and opens in its details,
 * where the signed-in user likes and comments through its input bar once the profile is complete and the phone verified
 * (liking is refused before);
 * another user's like and comment reach it (the details list the comment and the like's count, the notices screen tells of both).
 * An image question: the picture picked in the gallery through the image tab's sheet is uploaded, the post shown in the feed.
 * The feeds tab lists every post once, also after a pull-to-refresh; another user's avatar on his post opens his profile. A trusted user likes another user's question and answers it twice; its author reads both.
 * The user's own profile, opened from the settings tab, counts his posted question.
 */
public class MomentsTest extends JobTest {

    private static final String TEXT = "What does 'cheers' mean?";

    /** Writes a text question on the create-post screen (signed in); the main screen's feed then shows it. */
    private MainActivity postQuestion() throws Exception {
        return postQuestion(TEXT);
    }

    private MainActivity postQuestion(final String text) throws Exception {
        MainActivity main = openMain();
        MainScreenTest.settle();
        // The create-post screen as the dashboard's "Post a question" opens it.
        final Activity create = open(ActivityEQCreateMain.class,
                ActivityEQCreateMain.createIntent(main, UserRole.STUDENT, ContentType.Question));
        create.findViewById(R.id.tabText).performClick();
        waitUntil("the text sub-types", () -> FindPalsTest.withText(create.getWindow().getDecorView(), "What does this mean?") != null);
        clickCard(create.getWindow().getDecorView(), "What does this mean?");
        waitUntil("the question text", () -> create.findViewById(R.id.etxt1) != null);
        ((EditText) create.findViewById(R.id.etxt1)).setText(text);
        create.findViewById(R.id.btnPost).performClick();
        waitUntil("the publishing", create::isFinishing);
        final MainActivity again = openMain();
        waitUntil("the post in the feed", () -> texts(again.findViewById(R.id.pnlFeedYourQuestions)).contains(text));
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

    static void clickCard(View root, String text) {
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

    /** The profile completed and the phone verified, through their screens. */
    static void trust(JobTest test, ProfileSession session) throws Exception {
        ProfileSteps.completeProfile(test);
        ProfileSteps.verifyPhone(test, "15123456789");   // the trust score needs a verified phone
        waitUntil("the completed, trusted profile", () -> session.getProfile().getProfileCompletion() == 1
                && session.getCurrentProfile().getPhoneState() == 1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();   // what the profile steps left started
    }

    @Test
    public void signedInUserLikesAndCommentsInTheDetails() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession session = signIn();
        MainActivity main = postQuestion();
        // "More" of the strip opens the feeds tab, which lists it too.
        main.findViewById(R.id.pnlFeedYourQuestions).findViewById(R.id.btnMore).performClick();
        MainScreenTest.settle();
        View feeds = main.getSupportFragmentManager().findFragmentByTag("tabMainStudent")
                .getChildFragmentManager().findFragmentByTag("feeds").getView();
        assertTrue(texts(feeds), texts(feeds.findViewById(R.id.swipeContainer)).contains(TEXT));
        final Activity details = openDetails(main, feeds.findViewById(R.id.swipeContainer));
        assertTrue(texts(details.getWindow().getDecorView()).contains(TEXT));

        // A new account's profile is not complete: liking is refused.
        details.findViewById(R.id.pnlBtnLike).performClick();
        MainScreenTest.settle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("You must complete your profile before using this feature"));
        ShadowDialog.getLatestDialog().dismiss();

        // Completed, with a verified phone (the trust score), the user likes and answers in the details.
        trust(this, session);
        details.findViewById(R.id.pnlBtnLike).performClick();
        MainScreenTest.settle();
        // The first like shows the hint of the reactions a long press offers; the user closes it.
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("Long press for more"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        ((EditText) details.findViewById(R.id.editText)).setText("Is it 'thanks'?");
        details.findViewById(R.id.btnSend).performClick();
        waitUntil("the own comment", () -> texts(details.findViewById(R.id.list)).contains("Is it 'thanks'?"));
        // The stand-in holds both, as another user reads the post.
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject post = postSeenBy(bob);
        assertEquals(post.toString(), 1, post.getJSONObject("dynamic").getJSONObject("likes").getInt("1"));
        assertEquals(1, post.getJSONObject("dynamic").getInt("comments"));
    }

    /**
     * The image tab's sub-type (its card) opens the picker's sheet; Gallery, the device's one picture (40x30), Done,
     * then the image manager's Next bring it back to the create screen.
     */
    static void pickFromGallery(JobTest test, Activity create, String card) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = File.createTempFile("gallery", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecordAudioTest.Gallery.picture = picture;
        Robolectric.setupContentProvider(RecordAudioTest.Gallery.class, MediaStore.AUTHORITY);
        clickCard(create.getWindow().getDecorView(), card);
        MainScreenTest.settle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery"));
        Intent toManager = shadowOf(create).peekNextStartedActivityForResult().intent;
        Activity manager = test.openNext(create);
        Intent toGallery = shadowOf(manager).peekNextStartedActivityForResult().intent;
        Activity gallery = test.openNext(manager);
        GridView grid = RecordAudioTest.findGrid(gallery.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        RecordAudioTest.clickDone(gallery.getWindow().getDecorView());
        shadowOf(manager).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        manager.findViewById(R.id.btnNext).performClick();
        shadowOf(create).receiveResult(toManager, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        MainScreenTest.settle();
    }

    /** A picture question: the image tab's "What is this?" with the gallery's picture, published. */
    private void postPicture(MainActivity main) throws Exception {
        final Activity create = open(ActivityEQCreateMain.class,
                ActivityEQCreateMain.createIntent(main, UserRole.STUDENT, ContentType.Question));
        create.findViewById(R.id.tabImage).performClick();
        MainScreenTest.settle();
        pickFromGallery(this, create, "What is this?");
        create.findViewById(R.id.btnPost).performClick();
        MainScreenTest.settle();
        waitUntil("the publishing", create::isFinishing);
    }

    /** The feeds tab's posts, each once by its place in the list: scrolled down, one card after another comes into view. */
    private static String feedPosts(RecyclerView list) throws Exception {
        Map<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < 1000; i++) {
            for (int c = 0; c < list.getChildCount(); c++)
                rows.put(list.getChildAdapterPosition(list.getChildAt(c)), texts(list.getChildAt(c)));
            if (!list.canScrollVertically(1))
                break;
            list.scrollBy(0, list.getHeight() / 2);
            idle();
        }
        list.scrollToPosition(0);
        idle();
        return String.join("", rows.values());
    }

    /** A pull on the list's top, as a finger drags it down; the list reloads its first page. */
    private static void pullToRefresh(ViewGroup swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 300; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 300, 0));
        MainScreenTest.settle();
        // The spinner has moved to its place: Robolectric ran its animation but does not tell the view of its end,
        // as the device's drawing does; the spinner (the child beside the list) is told so.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getId() != R.id.list) {
                Method ended = View.class.getDeclaredMethod("onAnimationEnd");
                ended.setAccessible(true);
                ended.invoke(swipe.getChildAt(i));
            }
    }

    /**
     * The user's text question and Bob's fourteen are each listed once in the feeds tab, newest first, over its pages;
     * after the user's picture question, a pull-to-refresh lists all sixteen once. A tap on Bob's avatar on his post
     * opens his profile: his name, his tiles' counts, his question in the Questions tile.
     */
    @Test
    public void theFeedsTabListsEveryPostOnce() throws Exception {
        trust(this, signIn());
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        List<String> posts = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            posts.add(0, "How do I say cheers? (" + i + ")");
            JSONObject question = new JSONObject().put("tp", 3).put("lng", "en").put("ctp", 1)
                    .put("data", new JSONObject().put("txt", posts.get(0)).toString());
            CreateQuestionTest.lp(port, "putpost", bob, new JSONObject().put("items", new JSONArray().put(question)).toString());
        }
        MainActivity main = postQuestion();
        posts.add(0, TEXT);
        main.findViewById(R.id.pnlFeedYourQuestions).findViewById(R.id.btnMore).performClick();
        MainScreenTest.settle();
        View feeds = main.getSupportFragmentManager().findFragmentByTag("tabMainStudent")
                .getChildFragmentManager().findFragmentByTag("feeds").getView();
        final RecyclerView list = feeds.findViewById(R.id.list);
        waitUntil("the feed's second page", () -> feedPosts(list).contains("How do I say cheers? (1)"));
        assertListedOnceInOrder(feedPosts(list), posts);
        postPicture(main);
        posts.add(0, "What is this?");
        pullToRefresh((ViewGroup) feeds.findViewById(R.id.swipeContainer));
        waitUntil("the picture question", () -> feedPosts(list).contains("What is this?"));
        waitUntil("the feed's second page", () -> feedPosts(list).contains("How do I say cheers? (1)"));
        assertListedOnceInOrder(feedPosts(list), posts);

        list.scrollToPosition(2);
        idle();
        View card = list.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(texts(card), texts(card).contains("How do I say cheers? (14)"));
        card.findViewById(R.id.imgAva).performClick();
        final Activity profile = openNext(main);
        assertEquals(ActivityProfileDetails.class, profile.getClass());
        final View screen = profile.getWindow().getDecorView();
        waitUntil("Bob's profile", () -> texts(screen).contains("14\nQuestions\n0\nExercises\n0\nFollowers\n0\nFollowing"));
        assertTrue(texts(screen), texts(screen).startsWith("Bob\n"));
        profile.findViewById(R.id.pnlQuestions).performClick();
        final RecyclerView his = openNext(profile).findViewById(R.id.list);
        waitUntil("his question", () -> texts(his).contains("How do I say cheers? (14)"));
    }

    /** The user's own profile, opened from the settings tab, counts the question he posted on its Questions tile. */
    @Test
    public void theOwnProfileInSettingsCountsThePostedQuestion() throws Exception {
        signInCompleted();
        MainActivity main = postQuestion();
        MainScreenTest.openTab(main, R.id.btnTabSettings);
        main.findViewById(R.id.viewProfile).performClick();
        idle();
        final View tiles = main.findViewById(R.id.viewMoments);
        waitUntil("the questions count", () -> texts(tiles).contains("1\nQuestions\n0\nExercises"));
    }

    /** Each post shown once, in the given order (newest first). */
    private static void assertListedOnceInOrder(String shown, List<String> posts) {
        int at = -1;
        for (String post : posts) {
            assertEquals(post + " in " + shown, 1, shown.split(Pattern.quote(post), -1).length - 1);
            assertTrue(post + " in " + shown, shown.indexOf(post) > at);
            at = shown.indexOf(post);
        }
    }

    /**
     * A trusted user opens another user's question (answered in text only) from the dashboard, likes it (the count
     * shows) and answers it twice in its answer box; the author reads both answers and the notices of the like and both.
     */
    @Test
    public void aTrustedUserLikesAndAnswersAnotherUsersQuestion() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession session = signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject question = new JSONObject().put("tp", 3).put("lng", "en").put("ctp", 1).put("mode", 0).put("susp", 0)
                .put("tags", new JSONArray()).put("asklng", new JSONArray().put("all"))
                .put("data", new JSONObject().put("txt", "How do I say cheers?")
                        .put("lngInfo", new JSONObject().put("mtp", 1).put("subtype", 1).put("prfAnsw", 2)).toString());
        CreateQuestionTest.lp(port, "putpost", bob, new JSONObject().put("items", new JSONArray().put(question)).toString());
        trust(this, session);
        final MainActivity main = openMain();
        MainScreenTest.settle();
        CreateQuestionTest.skipTutorial(main);
        waitUntil("Bob's question", () -> texts(main.findViewById(R.id.pnlFeedRecentQuestions)).contains("How do I say cheers?"));
        clickCard(main.findViewById(R.id.pnlFeedRecentQuestions), "How do I say cheers?");
        final Activity details = openNext(main);
        waitUntil("the question", () -> texts(details.findViewById(R.id.pnlPost)).contains("How do I say cheers?"));

        details.findViewById(R.id.pnlBtnLike).performClick();
        MainScreenTest.settle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitUntil("the like's count", () -> "1".contentEquals(((TextView) details.findViewById(R.id.pnlPost).findViewById(R.id.txtLikes)).getText()));
        for (final String answer : new String[]{"Cheers!", "Or: to your health!"}) {
            ((EditText) details.findViewById(R.id.editText)).setText(answer);
            details.findViewById(R.id.btnSend).performClick();
            waitUntil("the answer " + answer, () -> texts(details.findViewById(R.id.list)).contains(answer));
        }

        // Bob, the author, reads both answers and his notices.
        String postId = postSeenBy(bob).getString("id");
        JSONArray answers = new JSONObject(CreateQuestionTest.lp(port, "getcomment", bob, new JSONObject().put("targetId", postId).toString()))
                .getJSONObject("data").getJSONObject("comments").getJSONArray("items");
        assertEquals(2, answers.length());
        assertTrue(answers.toString(), answers.getJSONObject(0).getString("data").contains("Cheers!")
                && answers.getJSONObject(1).getString("data").contains("to your health"));
        JSONArray notices = new JSONObject(CreateQuestionTest.lp(port, "gethistoryforme", bob, "{}"))
                .getJSONObject("data").getJSONObject("history").getJSONArray("items");
        assertEquals(notices.toString(), 3, notices.length());
        assertEquals(1, notices.getJSONObject(2).getInt("atp"));     // the like, then the two answers
        assertEquals("Cheers!", notices.getJSONObject(1).getJSONObject("data").getString("pmsg"));
        assertEquals("Or: to your health!", notices.getJSONObject(0).getJSONObject("data").getString("pmsg"));
    }

    /** The dashboard's first load fails while the server is away; once it is back, a pull shows another user's question. */
    @Test
    public void aPullAfterAFailedDashboardLoadLoadsIt() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject question = new JSONObject().put("tp", 3).put("lng", "en").put("ctp", 1).put("mode", 0).put("susp", 0)
                .put("tags", new JSONArray()).put("asklng", new JSONArray().put("all")).put("data", new JSONObject()
                        .put("txt", "How do I say cheers?").put("lngInfo", new JSONObject().put("mtp", 1).put("subtype", 1)).toString());
        CreateQuestionTest.lp(port, "putpost", bob, new JSONObject().put("items", new JSONArray().put(question)).toString());
        StandInServer.halt();
        final MainActivity main = openMain();
        MainScreenTest.settle();
        StandInServer.start(port);
        pullToRefresh((ViewGroup) main.findViewById(R.id.dashboardScroll).getParent());
        waitUntil("Bob's question", () -> texts(main.findViewById(R.id.pnlFeedRecentQuestions)).contains("How do I say cheers?"));
    }

    @Test
    public void imagePostIsShownInTheFeed() throws Exception {
        AuthSteps.keepPrinted();
        trust(this, signIn());
        MainActivity main = openMain();
        MainScreenTest.settle();
        postPicture(main);
        // The feed shows the question; the stand-in holds it with the uploaded picture.
        final MainActivity again = openMain();
        waitUntil("the post in the feed", () -> texts(again.findViewById(R.id.pnlFeedYourQuestions)).contains("What is this?"));
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject image = new JSONObject(postSeenBy(bob).getString("data")).getJSONArray("imgs").getJSONObject(0);
        assertEquals("40;30", image.getString("fi_size"));
        HttpURLConnection served = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + image.getString("fi_url")).openConnection();
        assertEquals(200, served.getResponseCode());
        BufferedImage uploaded = ImageIO.read(served.getInputStream());
        assertEquals(40, uploaded.getWidth());
    }

    @Test
    public void anotherUsersLikeAndCommentReachThePost() throws Exception {
        signIn();
        MainActivity main = postQuestion();
        // Bob, on another phone, likes and answers the question.
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        String postId = postSeenBy(bob).getString("id");
        CreateQuestionTest.lp(port, "putlike", bob, new JSONObject().put("targetId", postId).put("type", 1).toString());
        CreateQuestionTest.lp(port, "putcomment", bob, "{\"commentIds\":[{\"tid\":\"" + postId
                + "\",\"tp\":3,\"ctp\":1,\"data\":\"{\\\"txt\\\":\\\"It means thanks\\\"}\"}]}");

        final Activity details = openDetails(main, main.findViewById(R.id.pnlFeedYourQuestions));
        waitUntil("Bob's answer", () -> texts(details.findViewById(R.id.list)).contains("Bob\nIt means thanks"));
        waitUntil("Bob's like's count", () -> "1".contentEquals(((TextView) details.findViewById(R.id.pnlPost).findViewById(R.id.txtLikes)).getText()));
        details.finish();

        main.findViewById(R.id.btnBell).performClick();
        final Activity notices = openNext(main);
        waitUntil("the notices", () -> texts(notices.findViewById(R.id.list)).contains("Bob answered your en question"));
        assertTrue(texts(notices.findViewById(R.id.list)).contains("Bob reacted to your en question"));
        // Bob has no photo: his notice shows the default user image the server serves (a grey head on light grey).
        final ImageView avatar = notices.findViewById(R.id.list).findViewById(R.id.imgAva);
        waitUntil("Bob's default avatar", () -> avatar.getDrawable() instanceof BitmapDrawable && head(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
    }

    private static boolean head(Bitmap image) {
        return image.getPixel(image.getWidth() / 2, image.getHeight() * 35 / 100) == 0xff9e9e9e;
    }
}
