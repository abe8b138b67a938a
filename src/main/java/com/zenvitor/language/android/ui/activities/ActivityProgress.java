/*
 * Shows a full-screen sprite-animated progress indicator, styled once in onCreate with the default
 * preset; the animation runs only while the activity is resumed, starting in onResume and stopping
 * in onPause.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;

public class ActivityProgress extends ActivityAppCompatBase {
    /**
     * Bound in onCreate, so it is already set when onResume and onPause use it.
     */
    private ControlSpriteAnimator progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        bindViews();
        applyProgressStyle();
    }

    private void bindViews() {
        progressView = (ControlSpriteAnimator)findViewById(R.id.progress);
    }

    private void applyProgressStyle() {
        progressView.setProgressStyle(SpriteAnimatorPreset.createDefault());
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressView.stop();
    }
}
