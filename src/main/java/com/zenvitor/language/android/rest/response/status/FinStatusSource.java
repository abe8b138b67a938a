/*
 * Anything that can report a "fin" integer, such as FinStatusResponse.
 */
package com.zenvitor.language.android.rest.response.status;

public interface FinStatusSource {
    public int getFin();
}
