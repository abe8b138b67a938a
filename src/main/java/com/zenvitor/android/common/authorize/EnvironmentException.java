/*
 * Checked exception type with no fields or message of its own.
 */
package com.zenvitor.android.common.authorize;

public class EnvironmentException extends Exception{
}
