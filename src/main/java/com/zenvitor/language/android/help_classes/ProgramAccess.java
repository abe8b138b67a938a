/*
 * Static access point, built on AppUtils, for the app-wide ProgramController, the application and
 * localized contexts, and resource lookups. init records the application context and then calls
 * setContext with it. Later setContext calls replace the context that getContext returns and pass
 * it on to setResourceContext. The many alias getters all return the same controller or call the
 * same AppUtils lookups.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.language.android.ProgramController;

public class ProgramAccess extends AppUtils {
	private static Context localizedContext;

	public static ProgramController getProgramController() { 
		// The root context is cast to ProgramController, so a root of any other type throws
		// ClassCastException.
		return (ProgramController) getRootContext(); 
	}

	/**
	 * The application context is kept once; the resource context is the one strings, colors and
	 * drawables come from until setContext installs a localized one.
	 */
	public static void init(Context context) {
		initAppContext(context);
		setContext(context);
	}

	public static void setContext(Context context) {
		// Both are set together so getContext and the AppUtils resource context stay the same.
		localizedContext = context;
		setResourceContext(context);
	}

	/**
	 * The localized context installed by setContext, or the application context before that.
	 */
	public static Context getContext() {
		return localizedContext == null ? getAppContext() : localizedContext;
	}

	public static Context getThemedContext() {
		return getContext();
	}

	public static Context getApplicationContext() {
		return getAppContext();
	}

	// Other names the code uses for the ProgramController.
	public static ProgramController getInstance() {
		return getProgramController();
	}

	public static ProgramController getController() {
		return getProgramController();
	}

	public static ProgramController getApp() {
		return getProgramController();
	}

	public static ProgramController getAppState() {
		return getProgramController();
	}

	public static ProgramController getActivityTracker() {
		return getProgramController();
	}

	public static ProgramController getActivityManager() {
		return getProgramController();
	}

	public static ProgramController getActivityState() {
		return getProgramController();
	}

	public static ProgramController getActivityMonitor() {
		return getProgramController();
	}

	public static ProgramController getManagers() {
		return getProgramController();
	}

	public static String getString(int resId) {
		return getStringById(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		// Only this overload formats arguments, through getResources(). The other string getters
		// call getStringById.
		return getResources().getString(resId, formatArgs);
	}

	public static String getStringRes(int resId) {
		return getStringById(resId);
	}

	/**
	 * Unboxing the Integer means a null id throws NullPointerException before any lookup.
	 */
	public static String getStringRes(Integer resId) {
		return getStringById(resId);
	}

	public static int getColor(int resId) {
		return getColorById(resId);
	}

	public static int getColorRes(int resId) {
		return getColorById(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getDrawableById(resId);
	}
}
