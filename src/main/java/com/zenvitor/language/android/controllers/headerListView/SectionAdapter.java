package com.zenvitor.language.android.controllers.headerListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Flat positions put each section's header (if hasHeader) before its getRowCount rows. Example:
 * rows 2 and 3, both with headers: section 0 is 0-2, section 1 is 3-6.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private int cachedSectionCount = -1;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        int sectionIndex = sectionForPosition(position);
        onSectionItemClick(adapterView, view, sectionIndex, positionInSection(position), l);
    }

    public void onSectionItemClick(AdapterView<?> adapterView, View view, int sectionIndex, int position, long l) {

    }

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public boolean hasHeader(int section) {
        return false;
    }

    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    protected int sectionForPosition(int position) {
        int cursor = 0;
        int numSections = 0;
        // Example above: position 4 passes 3 then 7 and gives section 1. The loop can reach index
        // getSectionCount(), and positions past the end return getSectionCount().
        while(cursor <= position && numSections <= getSectionCount()) {
            cursor += sectionSize(numSections);
            numSections++;
        }
        return numSections - 1;
    }

    /*
     * Returns the position within a section for a given absolute position
     * considering the fact, that for each section a header could exist which
     * is also considered as position in the given section
     */
    protected int positionInSection(int position) {
        int section = sectionForPosition(position);
        int pos = position - sectionStartPosition(section);
        return hasHeader(section) ? pos - 1 : pos;
    }

    /*
     * Returns if the current position marks a section header.
     */
    protected boolean isHeaderPosition(int position) {
        int section = sectionForPosition(position);
        return hasHeader(section) && sectionStartPosition(section) == position;
    }

    /*
     * Returns the start position of a section specified by a section index
     */
    protected int sectionStartPosition(int section) {
        int pos = 0;
        // Sections past the count give the total size of all sections.
        for(int i = 0; i < Math.min(getSectionCount(), section); i++) {
            pos += sectionSize(i);
        }
        return pos;
    }

    /*
     * Returns the size of a section specified by a section index considering
     * the possible existence of a section header.
     */
    private int sectionSize(int section) {
        return getRowCount(section) + (hasHeader(section) ? 1 : 0);
    }
}
