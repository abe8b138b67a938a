package com.zenvitor.language.android.servers.api_financial_account;

/**
 * API error exception
 */
public class FinAccountException extends Exception {
}
