/*
 * Wraps an Android Dialog so that showing and dismissing go through one object. show and dismiss
 * log exceptions instead of throwing them, and each successful show and each dismissal is reported
 * to DialogCounter.instance. The nested Builder creates an AlertDialog and returns it already
 * wrapped and shown.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.Window;

import com.zenvitor.android.common.logging.AppLog;

public class DialogHolder {
	private final Dialog dialog;
	private Object tag;
	private OnDismissListener dismissListener;
	public DialogHolder(Dialog dialog) {
		this.dialog = dialog;
		// The holder keeps this dismiss listener on the dialog. Setting another one directly
		// through getDialog() would replace it and skip both the counter and the listener stored
		// on the holder.
		this.dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogCounter.instance.onDialogDismissed(DialogHolder.this.dialog);
				if (dismissListener != null)
					dismissListener.onDismiss(dialog);
			}
		});
	}
	
	public Object getTag() {
		return tag;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Window getWindow() {
		return dialog.getWindow();
	}
	public void dismiss() {
		try { dialog.dismiss();	} catch (Exception e) {	AppLog.logError(e); }
	}
	public DialogHolder show() {
		try { 
			dialog.show(); 
			// Reached only if show() did not throw, so a failed show is not counted. The holder is
			// returned either way so calls can be chained.
			DialogCounter.instance.onDialogShown(dialog);
		} catch (Exception e) {	AppLog.logError(e); }
		return this;
	}
	/**
	 * Stored rather than passed to the dialog, so the constructor's wrapper keeps running. A later
	 * call replaces the earlier listener.
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}
	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}
	public boolean isShowing() {
		return dialog.isShowing();
	}
	public Dialog getDialog() {
		return dialog;
	}
	
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
		
		public DialogHolder createAndShow() {
			return new DialogHolder(super.create()).show();
		}
	}
}
