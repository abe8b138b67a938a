/*
 * Keeps one shared count of shown dialogs through the single static instance, raised by
 * onDialogShown and lowered by onDialogDismissed.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.Dialog;

public class DialogCounter {
	public static final DialogCounter instance = new DialogCounter();

	private int count;
	
	private DialogCounter(){
	}
	
	public int getCount(){
		return count;
	}
	
	public void onDialogShown(Dialog dlg){
		++count;
	}

	public void onDialogDismissed(Dialog dlg){
		--count;
	}
}
