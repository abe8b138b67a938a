package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.language.android.ProgramController;

/**
 * Exposes the root context cast to the app's ProgramController.
 */
public class ProgramAccess extends AppUtils {
	public static ProgramController getProgramController() { 
		return (ProgramController) getRootContext(); 
	}
}
