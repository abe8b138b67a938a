package com.prirovel.mobile.verification;

/**
 * Server connection exception carrying a message.
 */
final class MessageException extends ServerConnectionException {
    /**
     * getMessage() still returns null; the text is kept only in this field.
     */
    String message;

    MessageException(String message) {
        this.message = message;
    }
}
