package com.zenvitor.language.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.travel.api.ClearTravelProfileRequest;

/**
 * Sends the request that clears the travel profile in the background. The result is its
 * StatusResponse, or null when sending failed (the error is logged).
 */
public class CityRequestTask extends AsyncTask<ClearTravelProfileRequest, Void, Object> {
	@Override
	protected Object doInBackground(ClearTravelProfileRequest... requests) {
		try {
			return requests[0].execute();
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return null;
	}
}
