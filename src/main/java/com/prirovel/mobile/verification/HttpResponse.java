package com.prirovel.mobile.verification;

final class HttpResponse {
    final int httpStatusCode;
    final String httpEntityString;
    final String detail;
    final String description;
    HttpResponse(int httpStatusCode, String httpEntityString, String detail) {
        // Fill in the fields
        this.httpStatusCode = httpStatusCode;
        this.httpEntityString = httpEntityString;
        this.detail = detail;

        // Build the description once and cache it in a field for toString
        String sep = "\n";
        // detail is not part of the description; all fields are final, so the cached text cannot
        // go stale.
        String digest =
                "httpStatusCode: " + this.httpStatusCode + sep +
                "httpEntityString: " + this.httpEntityString + sep;
        this.description = digest;
    }

    /**
     * Returns the cached description of status code and body.
     */
    @Override
    public final String toString() {
        return this.description;
    }
}
