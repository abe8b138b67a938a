/*
 * Tracks a selection both as an index and as a label string.
 */
package com.zenvitor.moment.contract.info;

public interface Selectable {
    int getSelected();
    void setSelected(int index);
    String getSelectedLabel();
    void setSelectedLabel(String value);
}
