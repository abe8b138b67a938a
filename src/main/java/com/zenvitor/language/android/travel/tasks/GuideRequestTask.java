package com.zenvitor.language.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.travel.api.CommitTravelProfileRequest;

/**
 * Sends the travel guide answers (the travel profile) in the background. The result is its
 * ResultResponse, or null when sending failed (the error is logged).
 */
public class GuideRequestTask extends AsyncTask<CommitTravelProfileRequest, Void, Object> {
	@Override
	protected Object doInBackground(CommitTravelProfileRequest... requests) {
		try {
			return requests[0].execute();
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return null;
	}
}
