/*
 * Base fragment for audio posts. It shows the first clip of the AudioContent draft in a container
 * and starts the recording activity for a redo. When a recording comes back OK, it attaches the
 * clip to the draft and redraws. Submitting without any clip shows a toast and stops before the
 * base submit.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.moments.MomentAudioHolder;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.AudioPresenter;
import com.zenvitor.language.android.ui.activities.ActivityRecordAudio;
import com.zenvitor.language.android.ui.grp_exercise_question.model.AudioContent;
import com.zenvitor.moment.model.Audio;

import java.util.List;

public abstract class FragmentCreateAudio extends FragmentCreateMedia<AudioContent> {

    private FrameLayout mediaContainer;

    @Override
    void bindViews(View fragment) {
        super.bindViews(fragment);
        // updateContent returns early until this container is bound.
        mediaContainer = (FrameLayout) fragment.findViewById(R.id.pnlAudioValue);
    }

    /**
     * Redo starts a new recording.
     */
    @Override
    protected void onRedo() {
        // Redo does not remove the current clip first. A new recording is attached to the content
        // when it comes back.
        startRecording();
    }

    private boolean hasSelectedAudio() {
        if (getQuestion().getItems().isEmpty()) {
            Context context = ProgramAccess.getAppContext();
            Toast.makeText(context, ProgramAccess.getStringById(R.string.not_selected_any_audio), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void submit() {
        // Submission stops here with a toast when there is no clip. Otherwise the base submit
        // runs.
        if (!hasSelectedAudio())
            return;

        super.submit();
    }

    @Override
    void updateContent() {
        if (mediaContainer == null)
            return;

        // The container is cleared on every refresh, so it never holds more than one player view.
        mediaContainer.removeAllViews();
        List<Audio> audios = getQuestion().getItems();
        if (!audios.isEmpty()) {
            // Only the first clip is shown, even when the content holds more than one.
            Audio sound = audios.get(0);
            AudioPresenter audioPresenter = new AudioPresenter(getProfileSession(), sound);
            MomentAudioHolder holder = new MomentAudioHolder(mediaContainer);
            holder.bind(audioPresenter);
            mediaContainer.addView(holder.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    void startRecording() {
        Activity activity = getActivity();
        // A fragment that is not attached to an activity starts nothing.
        if (activity == null)
            return;

        // The content header becomes the recording title. Starting from the fragment sends the
        // result to this fragment's onActivityResult under request code 1002.
        startActivityForResult(ActivityRecordAudio.createIntent(activity, getQuestion().getHeader(), 0), 1002);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1002:
                try {
                    // If attaching fails, the exception is logged and the view is not redrawn.
                    getQuestion().attachRecording(getProfileSession(), data);
                    updateContent();
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
                break;
        }
    }
}
