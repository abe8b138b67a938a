/*
 * Base for controllers that supply one kind of chat content and its view. Subclasses implement
 * activation, deactivation, release, the view and the content kind. The lifecycle, keyboard and
 * tap hooks do nothing by default.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public abstract class CellController {
	private static int counter;
	
	protected Context context;
	protected HudRootView hudRoot;
	private KeyboardListener keyboardListener;
	
	protected CellController(Context context, HudRootView hudRoot, KeyboardListener keyboardListener) {
		this.context = context;
		this.hudRoot = hudRoot;
		this.keyboardListener = keyboardListener;
	}
	
	protected KeyboardListener getKeyboardListener() {
		return keyboardListener;
	}

	protected Context getContext() {
		// Falls back to the application context when none was given at construction.
		return context != null ? context : ProgramAccess.getAppContext();
	}
	
	/**
	 * Does nothing by default; subclasses override it to react to the totals passed in.
	 */
	public void onCount(int totals) {
		
	}
	
	/**
	 * Called once the controller's view is shown; show and arg come from the chat screen.
	 */
	public abstract void activate(boolean show, Object arg);

	public abstract void deactivate();

	/**
	 * Called before the controller's view is animated in.
	 */
	public void prepare() {

	}

	public void onDetach() {

	}

	/**
	 * Returns true when the controller consumed the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onKeyboardShown() {

	}

	public void onKeyboardHidden() {

	}

	public void onKeyboardHeightChanged(int height) {

	}

	public void onTap() {

	}

	public void onStart() {
		
	}
	public void onPause() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onStop() {
		
	}
	
	public boolean isActive() {
		// Reports inactive unless a subclass overrides it.
		return false;
	}
	
	public abstract void release();
	public abstract View getView();
	public abstract ChatEnums.ContentKind getContentKind();

}
