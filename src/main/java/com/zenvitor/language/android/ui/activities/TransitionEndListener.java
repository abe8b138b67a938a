package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.transition.Transition;

import java.lang.ref.WeakReference;

/**
 * Transition listener that reports only the end of the transition, and only while its activity is
 * still alive. The activity is held weakly so a pending transition never keeps it in memory.
 */
public abstract class TransitionEndListener implements Transition.TransitionListener {
    private final WeakReference<Activity> activityRef;

    public TransitionEndListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void onTransitionEnd();

    @Override
    public void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing())
            onTransitionEnd();
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
