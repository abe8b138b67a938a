/*
 * Base for the chat's interchangeable input panels. It holds the context, the HUD root and the
 * keyboard host shared by every panel, and defines the view, mode and lifecycle hooks that panels
 * override. Hooks that are not abstract do nothing by default.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public abstract class ChatInputController extends ServiceBase {
	private static int counter;
	private KeyboardListener host;
	protected Context context;
	protected HudRootView hudRootView;
	
	protected ChatInputController(Context context, ProfileSession profileSession, HudRootView hudRootView, KeyboardListener host) {
		super(profileSession);
		this.context = context;
		this.hudRootView = hudRootView;
		this.host = host;
	}
	
	protected KeyboardListener getHost() {
		return host;
	}

	protected Context getContext() {
		// Falls back to the application context when the panel was created with a null context.
		return context != null ? context : ProgramAccess.getAppContext();
	}	
	
	/**
	 * Gets the custom input view
	 * @return instance of inflated view
	 */
	public abstract View getView();
	
	public void onHeightDelta(int delta) {}

	/**
	 * Get input type that managed by implemented custom input.
	 * @return The input type that managed by implemented custom input.
	 */
	public abstract ChatEnums.InputMode getInputType();

	public void onDetach() {
		
	}

	/**
	 * Returning true tells the caller that back was consumed. The default leaves it to the caller.
	 */
	public boolean handleBackPressed() {
		return false;
	}
	
	public abstract void onDeactivate();
	public abstract void onShown(boolean forward, Object data);

	public void onPopupResult(boolean success) { }
	
	public void onResume() { }
	public void onPause() { }
	public void onStop() { }
}
