package com.zenvitor.android.common.network.request;

import com.zenvitor.android.common.http.response.ApiResponse;
import com.zenvitor.android.common.net.request.HttpRequest;
import com.zenvitor.android.common.net.response.ResponseHandler;

/**
 * An HttpRequest that reports its answer's status as an ApiResponse. The body goes to the handler,
 * so the response holds none.
 */
public class DownloadFileRequest extends HttpRequest {

	public DownloadFileRequest(String url, ResponseHandler handler, int flags) {
		super(url, handler, flags);
	}

	public ApiResponse perform() throws Exception {
		execute();
		return new ApiResponse(getStatusCode(), (byte[]) null);
	}
}
