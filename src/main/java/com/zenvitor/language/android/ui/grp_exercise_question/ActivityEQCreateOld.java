/*
 * Runs the older creation flow around one ExerciseQuestion draft. Screens are picked by numeric
 * string tags from a static factory map, and tag "0" is the type chooser. The draft comes from
 * intent extras or from saved JSON, and it records the tag of the fragment on screen for
 * recreation. Unlike ActivityEQCreateMain, setSession ignores its argument, choosing a subtype
 * only updates the header and id without navigating, and results from other activities are only
 * passed to the base class. On a successful publish the activity sets RESULT_OK and finishes after
 * its transition.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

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
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.smiles.EdgeCharTrimmer;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentEQFeeds;
import com.zenvitor.language.android.ui.fragments.FragmentFactory;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityEQCreateOld extends HPActivityBase implements FragmentCreatePost.Host, FragmentEQChooseTypeOld.ChooseTypeHost {

    /**
     * Tags map to screens: "0" is the type chooser, "1" and "2" are exercise and question text,
     * "3" and "4" are exercise and question image, and "5" and "6" are exercise and question
     * audio. The map is static and unmodifiable, and each lookup builds a new fragment.
     */
    private final static Map<String, FragmentFactory> fragmentFactories = Collections.unmodifiableMap(new HashMap<String, FragmentFactory>() {
        {
            put("0", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentEQChooseTypeOld();
                }
            });
            put("1", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateExerciseText();
                }
            });
            put("2", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateQuestionText();
                }
            });
            put("3", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateExerciseImage();
                }
            });
            put("4", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateQuestionImage();
                }
            });
            put("5", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateExerciseAudio();
                }
            });
            put("6", new FragmentFactory() {
                @Override
                public Fragment createFragment(Bundle savedInstanceState) {
                    return new FragmentCreateQuestionAudio();
                }
            });
        }
    });

    /**
     * The draft shared with the fragments. It is set in restoreState and saved as JSON under
     * "state".
     */
    private ExerciseQuestion createState;
    private ViewSelectorCallback loadingView;
    private DialogHolder exitDialog;

    public ExerciseQuestion reload() {
        return createState;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profileSession) {
        if (isFinishing()) {
            return;
        }

        restoreState(savedInstanceState);

        setContentView(R.layout.activity_createexercisequestion);
        // Opens the tag stored in the draft. After recreation this is the tag that onFragmentShown
        // last recorded.
        navigateTo(createState.getFragmentName());
    }

    @Override
    protected FragmentFactory getFragmentFactory(String className) {
        // An unknown tag gives null, because the map holds only "0" to "6".
        return fragmentFactories.get(className);
    }

    @Override
    protected void onFragmentShown(Fragment fragment, String tag) {
        super.onFragmentShown(fragment, tag);
        // Keeps the draft's fragment name matched to the current tag, so recreation reopens the
        // same screen.
        createState.setFragmentName(tag);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            createState = ExerciseQuestion.fromJson(savedInstanceState.getString("state"));
        } else {
            // Missing extras default to a Question kind and the STUDENT role.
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
        // Created on first use and reused, so loading on and off act on one progress dialog.
        if (loadingView == null)
            loadingView = new ProgressDialogHelper(this);
        return loadingView;
    }

    private final ResultCallback2<Moment> publishListener = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> moments, boolean isLocated) {
            super.onResults(moments, isLocated);
            // An Exercise marks the EXERCISES feed for refresh and a Question marks QUESTIONS.
            // Other kinds mark nothing.
            if (createState.getKind() == ContentType.Exercise)
                FragmentEQFeeds.pendingRefreshIds.add(FeedType.EXERCISES);
            else if (createState.getKind() == ContentType.Question)
                FragmentEQFeeds.pendingRefreshIds.add(FeedType.QUESTIONS);

            setLoading(false);
            Context context = ProgramAccess.getAppContext();
            Toast.makeText(context, ProgramAccess.getStringById(R.string.your_post_was_succesfully_published), Toast.LENGTH_SHORT).show();
            // The result is set before the activity finishes, so the caller receives RESULT_OK
            // once the transition ends.
            setResult(RESULT_OK);
            android.support.v4.app.ActivityCompat.finishAfterTransition(ActivityEQCreateOld.this);
        }

        @Override
        public void onError(TaskMomentException ex) {
            super.onError(ex);
            // On error the loading dialog is hidden and the activity stays open with the draft
            // unchanged.
            setLoading(false);
            Context context = ProgramAccess.getAppContext();
            Toast.makeText(context, ProgramAccess.getStringById(R.string.temporary_problem_with_server_please_try_again), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void setSession(ExerciseQuestion question) {

    }

    @Override
    public void onSubtypeSelected(FeedCard feed) {
        // Only the header and the card id change here. The screen stays where it is.
        createState.getContent().setHeader(SpanFormatter.format(ColorTagParser.COLOR_TAG_PATTERN, feed.getDisplayTitle().toString(), new EdgeCharTrimmer()));
        createState.setState(feed.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here beyond the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCloseRequested() {
        // The null check allows only one open dialog. The dismiss listener clears the field again.
        if (exitDialog == null) {
            exitDialog = DialogHelper.showAlert(this, null, ProgramAccess.getStringById(R.string.exit_confirmation), ProgramAccess.getStringById(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming on the chooser ("0") finishes as cancelled. Confirming
                            // anywhere else returns to the chooser.
                            if ("0".equals(getCurrentTag())) {
                                finishWithCode(RESULT_CANCELED);
                            } else {
                                navigateTo("0");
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

}
