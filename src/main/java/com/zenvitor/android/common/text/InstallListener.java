/*
 * Same shape as InstallCallback: progress updates plus an onInstall call carrying InstallInfo.
 */
package com.zenvitor.android.common.text;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.installation.InstallInfo;

public interface InstallListener extends ProgressCallback {
	void onInstall(InstallInfo info);
}
