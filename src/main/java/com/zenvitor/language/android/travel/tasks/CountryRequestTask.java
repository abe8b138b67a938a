package com.zenvitor.language.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.travel.api.LocationSearchResponse;
import com.zenvitor.language.android.travel.api.SearchAreaRequest;

/**
 * Signs and sends one area search in the background. The result is null when signing or sending
 * failed (the error is logged).
 */
public class CountryRequestTask extends AsyncTask<SearchAreaRequest, Void, LocationSearchResponse> {
	@Override
	protected LocationSearchResponse doInBackground(SearchAreaRequest... requests) {
		SearchAreaRequest request = requests[0];
		try {
			request.buildSignature();
			return (LocationSearchResponse) request.execute();
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return null;
	}
}
