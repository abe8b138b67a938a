/*
 * Single key callback taking the key code and its KeyEvent.
 */
package com.zenvitor.android.common.ui.events;

import android.view.KeyEvent;

public interface KeyHandler {
	boolean onKey(int keyCode, KeyEvent event);
}
