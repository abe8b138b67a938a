/*
 * Receives a target view and is told whether it is touched or normal.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;

public interface TouchListener {
	public void setTarget(View view);
	public void setState(TouchState touchState);
	
	public enum TouchState {
		NORMAL,
		TOUCHED;
	}
}
