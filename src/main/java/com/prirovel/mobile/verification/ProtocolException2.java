package com.prirovel.mobile.verification;

/**
 * The server stayed unreachable after every retry.
 */
final class ProtocolException2 extends ServerConnectionException {

}
