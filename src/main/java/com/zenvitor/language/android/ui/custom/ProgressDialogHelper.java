/*
 * Shows and hides a progress dialog in response to ViewSelectorCallback selection events. A
 * completed selection opens a dialog over the activity, unless one is already showing, and records
 * when it started; a non-completed selection posts a near-immediate dismiss on a Handler. The
 * handler and the dismiss runnable are created lazily and reused, so a new show request can remove
 * a dismiss that is still queued. select sets the style used for the next dialog shown, and
 * exceptions from showing or dismissing are logged rather than thrown.
 */
package com.zenvitor.language.android.ui.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.KeyAwareDialog;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProgressDialogHelper implements ViewSelectorCallback {
	private Handler handler;
	private Runnable dismissRunnable;
	private int style = R.style.dialogBackWhiteTransparency;
	private DialogHolder dialog;
	private Activity activity;
	private KeyAwareDialog.KeyListener listener;
	private long startTime;

	public Handler getHandler() {
		if (handler == null)
			handler = new Handler();
		return handler;
	}

	/**
	 * Always hands back the same instance, which is what lets removeCallbacks in
	 * onSelectionChanged cancel a dismiss already posted.
	 */
	public Runnable getDismissRunnable() {
		if (dismissRunnable == null) {
			dismissRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (dialog != null) {
							dialog.dismiss();
							// Clearing the reference lets the next completed selection open a new
							// dialog.
							dialog = null;
						}
					} catch (Exception e) {
						AppLogger.logThrowable(e);
					}
				}
			};
		}
		return dismissRunnable;
	}

	public ProgressDialogHelper(final Activity activity) {
		this.activity = activity;
	}

	public ProgressDialogHelper(final Activity activity, KeyAwareDialog.KeyListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public ViewSelectorCallback select(int style) {
		this.style = style;
		return this;
	}

	/**
	 * Milliseconds since the current dialog was shown, or 0 when none is showing, because the
	 * dismiss listener sets startTime back to 0.
	 */
	public long getElapsedTime() {
		return startTime > 0 ? System.currentTimeMillis() - startTime : 0;
	}

	@Override
	public void onSelectionChanged(boolean completed, View view) {
		try {
			if (completed) {
				// A handler exists only if a dismiss was posted before; cancelling it means a
				// quick hide-then-show keeps the open dialog instead of closing it and then
				// skipping creation because dialog is still set.
				if (handler != null)
					getHandler().removeCallbacks(getDismissRunnable());
				if (this.dialog == null && activity != null) {
					startTime = System.currentTimeMillis();
					dialog = DialogHelper
							.showProgressDialog(
									activity,
									3,
									style,
									listener,
									R.layout.layout_progress_sprite,
									R.id.progress,
									view);
					// Resetting startTime here makes getElapsedTime return 0 however the dialog
					// was closed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							startTime = 0;
						}
					});
				}
			} else if (dialog != null) {
				// Dismissal is posted with a 1 ms delay rather than done directly, so a show
				// request arriving in between can still cancel it.
				getHandler().postDelayed(getDismissRunnable(), 1);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
