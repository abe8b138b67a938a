/*
 * Ordered list of FlagSet values held in a ValueList and written as keys "0", "1", "2"… each
 * mapping to a flag's value. parse rebuilds the list by reading consecutive indices from 0 until
 * the first missing one. reset and every copy clear and refill the list from another SlideNode.
 * getNext, which clone also uses, returns a detached copy with no listener.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.SlideNode;

import java.util.HashMap;
import java.util.Map;

public class ParametersList extends ParametersBase implements SlideNode {
    private static final ParamsSerializer SEPARATORS = new ParamsSerializer("#", "!");
    /**
     * Two-flag default used by reset.
     */
    public static final ParametersList DEFAULT = new ParametersList(FlagSet.BIT0, FlagSet.BIT1_BIT2);

    /**
     * Null after the no-argument constructor until load or reset creates it, so getSize and
     * copyFrom need one of those to have run.
     */
    private ValueList items;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return getNext();
    }

    public ParametersList() {

    }

    public ParametersList(FlagSet... flags) {
        items = new ValueList(flags);
    }

    public static ParametersList create(Dispatcher listener, String savedParams) {
        return attach(new ParametersList(), listener, savedParams);
    }

    public static ParametersList create(Dispatcher listener) {
        return create(listener, "");
    }

    public int getSize() {
        return items.size();
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamsSerializer getSeparators() {
        return SEPARATORS;
    }

    @Override
    public String serialize(int nestingLevel, ChatEnums.FullMode fullMode) {
        Map<String, String> pairs = new HashMap<String, String>();
        addExtras(pairs, nestingLevel, fullMode);
        for (int index = 0; index < getSize(); ++index)
            pairs.put(String.valueOf(index), String.valueOf(items.get(index).value));
        return ParamsSerializer.serialize(getFormatVersion(), pairs, nestingLevel);
    }

    @Override
    protected void parse(String savedData) {
        int formatVersion = this.getSeparators().parseRevision(savedData);
        setVersion(formatVersion);
        if (getFormatVersion() < formatVersion)
            return;

        Map<String, String> pairs = getSeparators().parse(savedData);
        if (formatVersion == 1) {
            // Reading stops at the first gap: keys "0", "1" and "3" produce only two items.
            items = new ValueList();
            int index = 0;
            while (pairs.containsKey(String.valueOf(index))) {
                String value = pairs.get(String.valueOf(index));
                FlagSet state = FlagSet.of(Integer.parseInt(value));
                items.add(state);
                ++index;
            }
        }
    }

    @Override
    protected void reset() {
        // A new list is needed before copyFrom, because copyFrom clears items and a freshly
        // constructed object has none.
        items = new ValueList();
        copyFrom(DEFAULT, false);
    }

    @Override
    public ValueList getSlides() {
        return items;
    }

    @Override
    public SlideNode getNext() {
        try {
            // The copy starts from DEFAULT through reset and is then overwritten with this list's
            // flags.
            ParametersList next = create(null);
            next.assign(this);
            return next;
        } catch (Exception ex) {
            return null;
        }
    }

    void assign(SlideNode source) {
        // Unlike assign in the other classes, this copies without notifying.
        copyFrom(source, false);
    }

    public void copyFrom(SlideNode source, boolean notify) {
        if (source == null)
            return;
        // The existing list object is cleared and refilled, so references others hold to getSlides
        // see the new contents.
        items.clear();
        for (FlagSet state : source.getSlides())
            items.add(state);
        if (notify)
            notifyChanged();
    }

    @Override
    public void copyFrom(SlideNode value) {
        if (value == null)
            return;
        assign(value);
    }
}
