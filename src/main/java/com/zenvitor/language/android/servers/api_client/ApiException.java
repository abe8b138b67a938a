/*
 * Wraps an integer error code in a checked exception, built only through static factories because
 * both constructors are private. The named factories fix negative codes (-1 to -5) and any other
 * code goes through of(). fromCause pairs code -7 with a Maintenance value. A message, a session
 * and a retry-after value can be attached afterwards through setters that return the same
 * instance, so a factory call and its setters chain in one expression.
 */
package com.zenvitor.language.android.servers.api_client;

import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.language.android.servers.session.connection.SessionIdJson;

public class ApiException extends Exception {
	private int code;
	private String message;
	private SessionIdJson session;
	private Maintenance cause;
	private long retryAfter;
	
	private ApiException(int code) {
		this.code = code;
	}
	
	private ApiException(Maintenance cause) {
		// Every Maintenance-based exception carries code -7, so callers can test getCode() before
		// reading getErrorCause().
		this(-7);
		this.cause = cause;
	}
	
	public Maintenance getErrorCause()
	{
		return cause;
	}
	
	public int getCode() {
		return code;
	}
	
	public ApiException setMessage(String message){
		this.message = message;
		return this;
	}

	public ApiException setRetryAfter(long value) {
		this.retryAfter = value;
		return this;
	}

	public String getErrorMessage(){
		// An unset message comes back as an empty string, never null.
		return null == message ? "" : message;
	}

	public SessionIdJson getSession() {
		return session;
	}
	
	public ApiException setSession(SessionIdJson session) {
		this.session = session;
		return this;
	}
	
	public static ApiException newNoNetwork(){
		return new ApiException(-1);
	}
	
	public static ApiException newNoResponse(){
		return new ApiException(-2);
	}
	
	public static ApiException of(int code) {
		return new ApiException(code);
	}

	public static ApiException newUnauthorized(){
		return new ApiException(-3);
	}

	public static ApiException newForbidden(){
		return new ApiException(-4);
	}

	public static ApiException newServerError(){
		return new ApiException(-5);
	}

	public static ApiException fromCause(Maintenance cause){
		return new ApiException(cause);
	}
}
