/*
 * Empty interface with no members, usable only as a type tag.
 */
package com.zenvitor.moment.contract;

public interface Marker {
}
