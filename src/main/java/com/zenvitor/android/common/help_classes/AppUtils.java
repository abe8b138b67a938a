/*
 * Static holder for two Android contexts. The application context is set once and serves toasts,
 * themes, system services and the Application cast. A separate resource context supplies the
 * Resources behind every string, array, drawable and color lookup. initAppContext and
 * setResourceContext must run before the other helpers, because getResources dereferences
 * resourceContext directly. Several helpers pick a platform API by SDK level.
 */
package com.zenvitor.android.common.help_classes;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class AppUtils {

	private static Context appContext;
	private static Context resourceContext;

	public static Context getAppContext() {
		return appContext;
	}
	
	protected static Context getRootContext(){
		return appContext;
	}
	
	public static void initAppContext(Context context){
		// Only the first call with a non-null context sticks; later calls are ignored, so that
		// context stays for the process.
		if (appContext == null)
			appContext = context;
	}
	
	/**
	 * Unlike initAppContext, this overwrites on every call, so the latest context decides which
	 * Resources all lookups use.
	 */
	public static void setResourceContext(Context context) {
		resourceContext = context;
	}
	
	public static Application getApplication() {
		// The cast throws ClassCastException unless the stored context is an Application.
		return (Application)getRootContext();
	}
	
	public static String getStringById(int resId){
		return getResources().getString(resId);
	}
	
	public static void showToastById(int resId, int duration){
		showToast(getStringById(resId), duration);
	}
	
	public static void showToast(String val, int duration){
		Toast.makeText(getAppContext(), val, duration).show();
	}
	
	public static Resources getResources(){
		return resourceContext.getResources();
	}
	
	public static Drawable getDrawableById(int resId){
		// On API 23 and later the root context's theme resolves themed attributes; older levels
		// use the theme-less overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			return getResources().getDrawable(resId, getRootContext().getTheme());
		else
			return getResources().getDrawable(resId);
	}
	
	public static int getColorById(int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			return getResources().getColor(id, getRootContext().getTheme());
		else
			return getResources().getColor(id);
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String value) {
		// HONEYCOMB is API 11; older levels only have the text-only clipboard in android.text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getRootContext().getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("Copied Text", value);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getRootContext().getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(value);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable d) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        view.setBackground(d);
	    } else {
	        view.setBackgroundDrawable(d);
	    }
	}
	
	public static void setPluginStateCompat(WebView view, WebSettings.PluginState state) {
	    // Applied only up to API 18; on newer levels the call does nothing.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        view.getSettings().setPluginState(state);
	    }
	}

	public static String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}
}
