/*
 * A place name in long and short form, with its list of type strings.
 */
package com.zenvitor.moment.data.address;

import java.util.List;

public interface PlaceName {
    String getLongName();

    String getShortName();

    List<String> getTypes();
}
