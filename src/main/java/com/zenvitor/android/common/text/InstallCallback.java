/*
 * Progress callback that is also handed an InstallInfo through onInstall.
 */
package com.zenvitor.android.common.text;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.installation.InstallInfo;

public interface InstallCallback extends ProgressCallback {
	void onInstall(InstallInfo info);
}
