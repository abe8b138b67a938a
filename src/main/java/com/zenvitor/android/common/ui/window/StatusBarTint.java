/*
 * Colors the status bar of an activity window on Android 5.0 and later; earlier versions are left
 * unchanged.
 */
package com.zenvitor.android.common.ui.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;

public class StatusBarTint {
	
	@SuppressLint("InlinedApi") 
	public static void tintStatusBar(Context context, Window window) {
        // Null inputs and non-Activity contexts are ignored; otherwise the lrp_purple11 color
        // resource is applied.
        if (context == null || window == null)
            return;

        if(!(context instanceof Activity))
            return;

        setStatusBarColor((Activity)context, window, AppUtils.getColorById(R.color.lrp_purple11));
    }

    public static void setStatusBarColor(Activity activity, Window window, int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Translucent status must be cleared and system bar backgrounds enabled for
                // Window.setStatusBarColor to take effect. Any exception is swallowed, which
                // leaves the bar as it was.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } catch (Exception e) {}
        }
    }

}
