/*
 * Runs the flow that creates an exercise or question post around one ExerciseQuestion draft. The
 * draft is built from intent extras, or restored from JSON in the saved bundle, and it records the
 * tag of the fragment on screen so a recreated activity reopens that screen. Fragments read the
 * draft through reload and replace it through setSession. Choosing a subtype sets the header and
 * routes to a media-specific fragment, starting audio recording first when no clip exists yet.
 * reloadContent publishes the draft, and publishListener reacts to the server result. Closing goes
 * through a confirmation dialog, and only one such dialog is open at a time.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.smiles.EdgeCharTrimmer;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.ActivityRecordAudio;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.ExerciseCreationFragmentFactory;
import com.zenvitor.language.android.ui.fragments.FragmentEQFeeds;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.grp_exercise_question.model.AudioContent;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.List;

public class ActivityEQCreateMain extends HPActivityBase implements FragmentCreatePost.Host, FragmentEQChooseType.ChooseTypeHost {

    /**
     * The draft shared by all fragments. It is null until onSessionReady runs restoreState, and it
     * is saved as JSON under the "state" key.
     */
    private ExerciseQuestion createState;
    private ViewSelectorCallback loadingView;
    private DialogHolder exitDialog;

    /**
     * Returns the live draft object, not a copy, so a fragment's edits change the activity's state
     * directly.
     */
    public ExerciseQuestion reload() {
        return createState;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profileSession) {
        if (isFinishing()) {
            return;
        }

        // Must run before navigateToTag, because the tag to open is read from the restored draft.
        restoreState(savedInstanceState);

        setContentView(R.layout.activity_createexercisequestion);
        navigateToTag(createState.getFragmentName());
    }

    @Override
    protected FragmentSwitcher ensureInitialized() {
        return new ExerciseCreationFragmentFactory(getSupportFragmentManager());
    }

    @Override
    protected void onFragmentShown(Fragment fragment, String tag) {
        super.onFragmentShown(fragment, tag);
        // Keeps the draft's fragment name in step with the screen, so after recreation
        // onSessionReady opens the same fragment.
        createState.setFragmentName(tag);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            createState = ExerciseQuestion.fromJson(savedInstanceState.getString("state"));
        } else {
            // Missing extras default to a Question kind and the STUDENT role. These match the keys
            // that createIntent writes.
            ContentType kind = ContentType.fromValue(getIntent().getIntExtra("mode", ContentType.Question.getValue()));
            UserRole role = UserRole.fromValue(getIntent().getIntExtra("role", UserRole.STUDENT.getValue()));
            createState = new ExerciseQuestion(role, kind);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("state", ExerciseQuestion.toJson(createState));
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(this.getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // Created on first use and then reused, so every setLoading call drives the same progress
        // dialog.
        if (loadingView == null)
            loadingView = new ProgressDialogHelper(this);
        return loadingView;
    }

    private final ResultCallback2<Moment> publishListener = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> moments, boolean isLocated) {
            super.onResults(moments, isLocated);
            // An Exercise marks the EXERCISES feed for refresh and a Question marks QUESTIONS. Any
            // other kind marks nothing.
            if (createState.getKind() == ContentType.Exercise)
                FragmentEQFeeds.pendingRefreshIds.add(FeedType.EXERCISES);
            else if (createState.getKind() == ContentType.Question)
                FragmentEQFeeds.pendingRefreshIds.add(FeedType.QUESTIONS);

            setLoading(false);
            Context context = ProgramAccess.getAppContext();
            Toast.makeText(context, ProgramAccess.getStringById(R.string.your_post_was_succesfully_published), Toast.LENGTH_SHORT).show();
            // The activity closes only on success. The error path below keeps it open with the
            // draft unchanged, so the user can send again.
            finishWithResult(RESULT_OK);
        }

        @Override
        public void onError(TaskMomentException ex) {
            super.onError(ex);
            setLoading(false);
            Context context = ProgramAccess.getAppContext();
            Toast.makeText(context, ProgramAccess.getStringById(R.string.temporary_problem_with_server_please_try_again), Toast.LENGTH_SHORT).show();
        }
    };

    private void getTabsNavigator() {
        // Sends the time flag 2 when ChatRestrictions.checkAndRecordPostRate returns true, and 0
        // otherwise.
        int timeFlags = ChatRestrictions.checkAndRecordPostRate() ? 2 : 0;

        // The loading dialog is shown before the request. Both publishListener callbacks hide it
        // again.
        setLoading(true);
        // Sends the built moment with the draft's role, language, kind value, media type value,
        // target names and tags, with publishListener as the result callback.
        getProfileSession().getMomentChatConnection().getSchedule().fetchFeed(createState.buildMoment(), publishListener, createState.getRole(), createState.getLanguage(),
                timeFlags, createState.getKind().getValue(), createState.getMediaType().getValue(), createState.listTargetNames(getProfileRole()), createState.getTags());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1002:
                // Request 1002 comes from startRecordAudio. The draft content is cast to
                // AudioContent, so any exception here, including a failed cast or attach, is
                // logged and no navigation happens.
                try {
                    ((AudioContent) createState.getContent()).attachRecording(getProfileSession(), data);
                    // A STUDENT opens the question-audio fragment and any other role opens the
                    // exercise-audio fragment. Both receive the original intent extras.
                    navigateWithArgs(createState.getRole() == UserRole.STUDENT ? "fragment_create_q_audio" : "fragment_create_ex_audio", getIntent().getExtras());
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the current fragment reports unsaved changes, Back does nothing here. Otherwise it
        // shows the exit confirmation.
        if (!getCurrentTabs().hasUnsavedChanges()) {
            onCloseRequested();
        }
    }

    /**
     * Writes the "mode" and "role" extras that restoreState reads when there is no saved bundle.
     */
    public static Intent createIntent(Activity activity, UserRole role, ContentType kind) {
        Intent intent = new Intent(activity, ActivityEQCreateMain.class);
        intent.putExtra("mode", kind.getValue());
        intent.putExtra("role", role.getValue());
        return intent;
    }

    private void finishWithResult(final int resultCode) {
        Bundle data = new Bundle();
        data.putInt("create_eq_result", resultCode);
        // The result code is packed under "create_eq_result" and passed on with the code 2.
        finishWithResult(2, data);
    }

    @Override
    public void onCloseRequested() {
        // The null check stops a second dialog from stacking. The dismiss listener clears the
        // field so the next request can show a new one.
        if (exitDialog == null) {
            exitDialog = DialogHelper.showAlert(this, null, ProgramAccess.getStringById(R.string.exit_confirmation), ProgramAccess.getStringById(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming on the type chooser closes the activity as cancelled.
                            // Confirming on any other screen goes back to the chooser.
                            if ("fragment_choose_type".equals(getCurrentTabs().getTag())) {
                                finishWithResult(RESULT_CANCELED);
                            } else {
                                navigateTo("fragment_choose_type", null, true);
                            }
                        }
                    }, null, null, ProgramAccess.getStringById(R.string.cancel), null);
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialog = null;
                }
            });
        }
    }

    /**
     * Public entry for publishing. It delegates to getTabsNavigator, which sends the draft.
     */
    public void reloadContent() {
        getTabsNavigator();
    }

    @Override
    public void setSession(ExerciseQuestion question) {
        // Replaces the whole draft, so later reload calls and the saved state use the new object.
        createState = question;
    }

    @Override
    public void onSubtypeSelected(FeedCard feed) {
        ExerciseContent content = createState.getContent();
        // The card's display title is passed through SpanFormatter with the color-tag pattern and
        // an EdgeCharTrimmer. The result becomes the content header and, for audio, the recording
        // title.
        String contentHeader = SpanFormatter.format(ColorTagParser.COLOR_TAG_PATTERN, feed.getDisplayTitle().toString(), new EdgeCharTrimmer());
        content.setHeader(contentHeader);
        createState.setState(feed.getId());

        String fragmentName = null;
        // Audio with no recording yet starts the recording activity, and onActivityResult then
        // navigates. Audio with a recording, Image and Text pick a question fragment for STUDENT
        // and an exercise fragment otherwise.
        switch (createState.getMediaType()) {
            case Audio:
                if (((AudioContent) content).getItems().isEmpty()) {
                    startRecordAudio(contentHeader);
                } else {
                    if (createState.getRole() == UserRole.STUDENT)
                        fragmentName = "fragment_create_q_audio";
                    else
                        fragmentName = "fragment_create_ex_audio";
                }
                break;
            case Image:
                if (createState.getRole() == UserRole.STUDENT)
                    fragmentName = "fragment_create_q_img";
                else
                    fragmentName = "fragment_create_ex_img";
                break;
            case Text:
                if (createState.getRole() == UserRole.STUDENT)
                    fragmentName = "fragment_create_q_text";
                else
                    fragmentName = "fragment_create_ex_text";
                break;
        }
        // fragmentName stays null when recording was started or the media type matched no case,
        // and then no navigation happens.
        if (fragmentName != null)
            navigateWithArgs(fragmentName, getIntent().getExtras());
    }

    private void startRecordAudio(String title) {
        // Request code 1002 is the one onActivityResult handles.
        startActivityForResult(ActivityRecordAudio.createIntent(this, title, 0), 1002);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
    }
}
