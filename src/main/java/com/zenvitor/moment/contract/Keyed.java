/*
 * Contract for items with a key, name, creation date and tags that compare against a key string.
 */
package com.zenvitor.moment.contract;

import java.util.Collection;

public interface Keyed extends Comparable<String> {
    String getKey();
    String getDisplayName();
    String getCreationDate();
    Collection<String> getTags();
}
