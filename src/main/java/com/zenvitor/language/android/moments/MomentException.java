/*
 * A checked exception that adds nothing to Exception except its own type.
 */
package com.zenvitor.language.android.moments;

public class MomentException extends Exception {
}
