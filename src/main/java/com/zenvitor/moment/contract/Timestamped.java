/*
 * Contract for entries that carry a user id and a creation date string.
 */
package com.zenvitor.moment.contract;

public interface Timestamped {
    String getUid();
    String getCreateDate();
}
