/*
 * Status view of a server reply: its numeric code, a success flag and a next URL.
 */
package com.zenvitor.language.android.servers.api_financial_account;

public interface ApiResult {
    int getStatusCode();

    boolean isSuccess();

    String getNextUrl();
}
