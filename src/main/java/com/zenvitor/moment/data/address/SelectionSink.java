/*
 * Receives a collection of selected names, with an option to apply them animated.
 */
package com.zenvitor.moment.data.address;

import java.util.Collection;

public interface SelectionSink {
    void setSelected(Collection<String> names);

    void setSelectedAnimated(Collection<String> items, boolean animated);
}
