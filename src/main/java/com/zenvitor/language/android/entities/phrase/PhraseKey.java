/*
 * Identifies one phrase by phrasebook, category and phrase id, plus a separate row id. getId
 * answers with the row id, which stays 0 after the copy constructor until setRowId is called. get
 * supplies the boxed phrasebook id. The JSON form carries only the three phrase ids.
 */
package com.zenvitor.language.android.entities.phrase;

import com.zenvitor.android.common.dao.Supplier;
import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;
import com.zenvitor.android.common.list.PhraseBookItem;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseKey implements Supplier, PhraseBookItem, JsonConvertible {
    private int rowId;
    private int phraseBookId;
    private int categoryId;
    private int phraseId;

    public PhraseKey() {

    }

    /**
     * The phrase's own id becomes phraseId, not the row id.
     */
    public PhraseKey(PhraseItem phrase) {
        this.phraseBookId = phrase.getPhraseBookId();
        this.categoryId = phrase.getCategoryId();
        this.phraseId = phrase.getId();
    }

    public int getPhraseBookId() {
        return phraseBookId;
    }

    public void setPhraseBookId(int phraseBookId) {
        this.phraseBookId = phraseBookId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPhraseId() {
        return phraseId;
    }

    public void setPhraseId(int phraseId) {
        this.phraseId = phraseId;
    }

    @Override
    public int getId() {
        return rowId;
    }

    public void setRowId(int id) {
        this.rowId = id;
    }

    /**
     * Any exception from put is logged and swallowed, so a partly filled object can be returned
     * instead of the declared JSONException being thrown.
     */
    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("phraseBookId", getPhraseBookId());
            jObj.put("categoryId", getCategoryId());
            jObj.put("phraseId", getPhraseId());

        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return jObj;
    }

    @Override
    public Object get() {
        return getPhraseBookIdObject();
    }

    public Integer getPhraseBookIdObject() {
        return getPhraseBookId();
    }
}
