package com.zenvitor.language.android.help_classes;

public interface Pausable {
	void initialize();
	boolean isRunning();
	void stop();

	// The names a loader is paused and resumed by.
	default boolean isPaused() {
		return isRunning();
	}

	default void pause() {
		initialize();
	}

	default void resume() {
		stop();
	}
}
