/*
 * A single-method contract for requests that run themselves and return an AuthResponse.
 */
package com.zenvitor.language.android.rest;

import com.zenvitor.language.android.rest.response.AuthResponse;

import java.io.IOException;

import org.json.JSONException;

public interface ExecutableRequest {
	public AuthResponse fetchResponse() throws IOException, JSONException;
}
