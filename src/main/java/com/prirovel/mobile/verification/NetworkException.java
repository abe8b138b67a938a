package com.prirovel.mobile.verification;

/**
 * The connection could not be set up (SSL or protocol configuration).
 */
final class NetworkException extends ServerConnectionException {

}
