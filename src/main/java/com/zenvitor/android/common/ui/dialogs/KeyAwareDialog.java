/*
 * A Dialog with a pluggable key handler. onKeyDown offers each key press to the KeyListener first,
 * and falls back to the default Dialog handling when no listener is set or the listener returns
 * false. dismiss does nothing unless the dialog is showing, and it logs any exception.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.zenvitor.android.common.logging.AppLog;

public class KeyAwareDialog extends Dialog {
	public static interface KeyListener {
		boolean onKey(int keyCode, KeyEvent event);
	}

	public KeyListener keyListener;

	public KeyAwareDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setKeyListener(KeyListener listener) {
		this.keyListener = listener;
	}
	
	@Override
	public void dismiss() {
		if (isShowing()) {
			try {
				super.dismiss();
			}catch(Exception e) {
				AppLog.logError(e);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyListener != null && keyListener.onKey(keyCode, event)) || super.onKeyDown(keyCode, event);
	}
}
