package com.prirovel.mobile.verification;

/**
 * Server connection exception without further detail.
 */
final class GenericVerificationException extends ServerConnectionException {

}
