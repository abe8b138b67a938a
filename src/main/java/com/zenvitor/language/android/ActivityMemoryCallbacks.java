/*
 * Tracks whether an activity is in the foreground and passes system memory-trim levels on to one
 * optional listener. The lifecycle callbacks set a single flag: true on create, start and resume,
 * and false on pause, stop, save-state and destroy. onTrimMemory maps each handled trim level to a
 * listener method. The running levels cascade into lighter handlers, and the critical level also
 * requests garbage collection.
 */
package com.zenvitor.language.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvitor.language.android.help_classes.AppLogger;

class ActivityMemoryCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
	/**
	 * Static, so it is shared by all instances and holds the last event from any activity; a pause
	 * of one activity followed by the resume of another leaves it true.
	 */
	private static boolean inForeground;
	/**
	 * Every call is guarded by a null check, so without a listener each trim level does nothing.
	 */
	private TrimListener listener;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		inForeground = true;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		inForeground = true;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		inForeground = true;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		inForeground = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		inForeground = false;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		inForeground = false;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		inForeground = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onLowMemory() {

	}

	@Override
	public void onTrimMemory(int level) {
		// An exception from a listener handler is logged here and not passed back into the system
		// callback.
		try {
			// Levels with no case fall out of the switch and do nothing.
			switch (level) {
				case TRIM_MEMORY_COMPLETE:
					if (listener != null)
						listener.onTrimComplete();
					return;
				case TRIM_MEMORY_MODERATE:
					if (listener != null)
						listener.onTrimModerate();
					return;
				case TRIM_MEMORY_BACKGROUND:
					if (listener != null)
						listener.onTrimBackground();
					return;
				case TRIM_MEMORY_RUNNING_CRITICAL:
					// Collection is requested before the listener is told, at the critical level
					// only.
					System.gc();
					if (listener != null)
						listener.onTrimRunningCritical();
					return;
				// running-low and running-moderate levels also run the handlers of the lighter levels below them
				case TRIM_MEMORY_RUNNING_LOW:
					if (listener != null)
						listener.onTrimRunningLow();
					// falls through
				case TRIM_MEMORY_RUNNING_MODERATE:
					if (listener != null)
						listener.onTrimRunningModerate();
					// falls through
				case TRIM_MEMORY_UI_HIDDEN:
					if (listener != null)
						listener.onTrimUiHidden();
					// This return ends the cascade. For example, RUNNING_LOW makes three calls
					// (running-low, running-moderate, UI-hidden) and RUNNING_MODERATE makes two.
					return;
			}
		} catch (Exception e) {
			AppLogger.logErrorOf(e);
		}
	}


	/**
	 * One method per handled trim level; a level calls its own method plus any lighter ones
	 * reached by fall-through.
	 */
	interface TrimListener {
		void onTrimBackground();

		void onTrimComplete();

		void onTrimModerate();

		void onTrimRunningCritical();

		void onTrimRunningLow();

		void onTrimRunningModerate();

		void onTrimUiHidden();
	}
}
