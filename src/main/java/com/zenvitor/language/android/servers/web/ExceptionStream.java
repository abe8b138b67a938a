/*
 * A checked exception type that adds no fields or methods.
 */
package com.zenvitor.language.android.servers.web;

public class ExceptionStream extends Exception {
}
