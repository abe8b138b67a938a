/*
 * Another subtype of MomentRecord with no added members, used only as a distinct type.
 */
package com.zenvitor.moment.contract;

public interface ExtendedMomentRecord extends MomentRecord {
}
