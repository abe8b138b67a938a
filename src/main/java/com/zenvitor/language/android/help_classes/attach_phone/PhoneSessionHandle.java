/*
 * The host interface the profile attach controller implements. It adds no methods of its own.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

public interface PhoneSessionHandle extends PhoneSessionHost {
}
