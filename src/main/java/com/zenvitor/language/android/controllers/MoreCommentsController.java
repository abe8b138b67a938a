/*
 * Controls a comments footer with three panels: a "more comments" button, a sprite progress
 * indicator and an info text set to the no-comments string. setState shows one panel per
 * LoadState, hides the whole footer for NONE, and starts or stops the progress animation when
 * entering or leaving PROGRESS. Tapping the button switches to PROGRESS only if the callback
 * allows more loading; this class never leaves PROGRESS by itself, so only a later setState call
 * changes it.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.custom.HPControlSpriteAnimator;

public class MoreCommentsController implements View.OnClickListener {
    private LoadMoreCallback callback;
    private LoadState state;
    private final View rootView;
    private HPControlSpriteAnimator progressAnimator;
    private View txtInfoLayout;
    private View progressLayout;
    private View moreCommentsView;

    public MoreCommentsController(View view, LoadMoreCallback callback) {
        this.rootView = view;
        progressAnimator = (HPControlSpriteAnimator) view.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        progressLayout = view.findViewById(R.id.progressLayout);

        ((TextView) view.findViewById(R.id.txtInfo)).setText(ProgramAccess.getString(R.string.there_are_no_any_comments));
        txtInfoLayout = view.findViewById(R.id.txtInfoLayout);

        moreCommentsView = view.findViewById(R.id.moreComments);
        this.callback = callback;
        moreCommentsView.setOnClickListener(this);
    }

    public void setState(LoadState state) {
        // Setting the same state again does nothing, so the progress animation is not restarted.
        if (this.state == state) return;
        // Leaving PROGRESS stops the animator first, also when the new state is NONE.
        if (this.state == LoadState.PROGRESS) {
            showProgress(false);
        }
        // NONE hides the footer and is stored, so a later call with any other value shows it
        // again.
        if (state == LoadState.NONE) {
            this.state = state;
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        this.state = state;
        if (this.state == LoadState.PROGRESS) {
            moreCommentsView.setVisibility(View.GONE);
            txtInfoLayout.setVisibility(View.GONE);
            showProgress(true);
        } else if (this.state == LoadState.MORE) {
            txtInfoLayout.setVisibility(View.GONE);
            moreCommentsView.setVisibility(View.VISIBLE);
        } else {
            moreCommentsView.setVisibility(View.GONE);
            txtInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(boolean enabled) {
        if (enabled) {
            progressLayout.setVisibility(View.VISIBLE);
            progressAnimator.start();
        } else {
            progressAnimator.stop();
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (moreCommentsView.getId() == v.getId()) {
            // When canLoadMore returns false the button stays visible and nothing changes.
            if (callback.canLoadMore()) {
                setState(LoadState.PROGRESS);
            }
        }
    }

    public interface LoadMoreCallback {
        boolean canLoadMore();
    }

    public enum LoadState {
        NONE,
        PROGRESS,
        MORE,
        EMPTY
    }
}
