package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.net.response.ResponseHandler;

/**
 * Fetches an installation file and hands its content to a ResponseHandler.
 */
public interface FileRequest {
	void streamTo(ResponseHandler callback) throws Exception;
}
