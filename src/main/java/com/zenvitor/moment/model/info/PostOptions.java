/*
 * Backs a post's "opt" object, with one instance serving as both the Selectable and the Adjustable
 * view. Getters read their key lazily and cache it, and setters write both the field and the JSON
 * key. setLevelLow and setLevelHigh write "askHelp" and "askAnsw" and have no matching getters,
 * while getSelected and setSelected share "difLvl".
 */
package com.zenvitor.moment.model.info;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.info.Adjustable;
import com.zenvitor.moment.contract.info.Selectable;

import org.json.JSONObject;

class PostOptions extends JsonWrapper implements Selectable, Adjustable {
    private Integer difLvl;
    private String tLim;
    private Integer askHelp;
    private Integer askAnsw;

    PostOptions(JSONObject json) {
        super(json);
    }

    @Override
    public void setLevelLow(int level) {
        askHelp = level;
        putValue("askHelp", askHelp);
    }

    @Override
    public void setLevelHigh(int level) {
        askAnsw = level;
        putValue("askAnsw", askAnsw);
    }

    @Override
    public int getSelected() {
        // Once read, a value of 0 is cached too, because only null marks the field as unread.
        if (difLvl == null)
            difLvl = getInt("difLvl");
        return difLvl;
    }

    @Override
    public void setSelected(int level) {
        difLvl = level;
        putValue("difLvl", difLvl);
    }

    /**
     * Shares the "tLim" key with setSelectedLabel.
     */
    @Override
    public String getSelectedLabel() {
        if (tLim == null)
            tLim = getString("tLim");
        return tLim;
    }

    @Override
    public void setSelectedLabel(String tLim) {
        this.tLim = tLim;
        putValue("tLim", this.tLim);
    }
}
