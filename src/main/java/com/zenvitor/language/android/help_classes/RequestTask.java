/*
 * Runs one GetUrlsRequest off the main thread, built from the first RequestParams passed to
 * execute. It returns the request's UrlResponse, or null when the request throws, after logging
 * the failure.
 */
package com.zenvitor.language.android.help_classes;

import android.os.AsyncTask;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.GetUrlsRequest;
import com.zenvitor.language.android.rest.response.UrlResponse;

public class RequestTask extends AsyncTask {

    public static class RequestParams {
        private final int action;
        private final String body;
        private final String url;

        /**
         * Argument order is action, url, body, while GetUrlsRequest takes url, action, body.
         */
        public RequestParams(int action, String url, String body) {
            this.action = action;
            this.body = body;
            this.url = url;
        }

        public String getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }

        public int getAction() {
            return action;
        }
    }

    private AppContext owner;

    public RequestTask(AppContext owner) {
        this.owner = owner;
    }

    protected UrlResponse sendRequest(RequestParams... params) {
        // Only the first element is used; an empty array throws here, outside the try.
        RequestParams requestParams = params[0];
        try {
            GetUrlsRequest getUrlsRequest = new GetUrlsRequest(owner, requestParams.getUrl(), requestParams.getAction(), requestParams.getBody());
            return (UrlResponse) getUrlsRequest.execute();
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The result is what AsyncTask hands to onPostExecute.
        return sendRequest((RequestParams) params[0]);
    }
}
