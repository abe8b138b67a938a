package com.prirovel.mobile.verification;

/**
 * The JWT that authorizes a verification run against the verification server.
 */
public final class JsonWebToken {
    final String token;

    public JsonWebToken(String token) {
        this.token = token;
    }
}
