/*
 * Thrown by a patch step to end the patch run without success.
 */
package com.zenvitor.language.android.update_install_protocol;

public class PatchException extends Exception {}
