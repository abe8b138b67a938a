/*
 * Message-less checked exception that callers map to connection-failed results.
 */
package com.prirovel.mobile.verification;

@SuppressWarnings("serial")
class ServerConnectionException extends Exception {}
