/*
 * Carries a display message, read with getErrorMessage, separately from the exception's own
 * message, which the public constructor sets to an empty string.
 */
package com.zenvitor.language.android.entities.profile;

class ProfileException extends Exception {
    private final String message;

    ProfileException(String message) {
        this(message, "");
    }

	private ProfileException(String message, String messageRaw) {
		this(message, messageRaw, null);
	}

	private ProfileException(String message, String messageRaw, Throwable throwable) {
		super(messageRaw, throwable);
        this.message = message;
	}

    public String getErrorMessage(){
        return message;
    }
}
