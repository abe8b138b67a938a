/*
 * Marker subtype of MomentRecord that adds no members of its own.
 */
package com.zenvitor.moment.contract;

public interface ExtendedMoment extends MomentRecord {
}
