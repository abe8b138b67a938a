package com.zenvitor.language.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.travel.api.TravelRequest;

/**
 * Signs and sends one area list request in the background. The result is the parsed response, or
 * null when signing or sending failed (the error is logged).
 */
public class PreparedTravelTask extends AsyncTask<TravelRequest<?>, Void, Object> {
	@Override
	protected Object doInBackground(TravelRequest<?>... requests) {
		TravelRequest<?> request = requests[0];
		try {
			request.computeSignature();
			return request.execute();
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return null;
	}
}
