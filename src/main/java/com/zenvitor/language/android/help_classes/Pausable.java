package com.zenvitor.language.android.help_classes;

public interface Pausable {
	void initialize();
	boolean isRunning();
	void stop();
}
