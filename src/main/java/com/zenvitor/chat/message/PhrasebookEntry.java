/*
 * Points at one phrase by three numbers: phrasebook, category and id. These are read from and
 * written to JSON under keys of the same names, and getType returns the phrasebook number.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookEntry implements JsonConvertible
{
    public static PhrasebookEntry fromJson(JSONObject aJObj){
        PhrasebookEntry result = new PhrasebookEntry();
        // A null object or a missing key leaves the value at 0.
        if (aJObj != null){
            result.setPhrasebook(aJObj.optInt("phrasebook", 0));
            result.setCategory(aJObj.optInt("category", 0));
            result.setId(aJObj.optInt("id", 0));
        }
        return result;
    }

    private int phrasebook;
    private int category;
    private int id;

    public int getPhrasebook() {
        return phrasebook;
    }

    public void setPhrasebook(int aPhrasebook) {
        this.phrasebook = aPhrasebook;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int aCategory) {
        this.category = aCategory;
    }

    public int getId() {
        return id;
    }

    public void setId(int aId) {
        this.id = aId;
    }

    @Override
    public JSONObject toJObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        // All three keys are always written, so a value of 0 appears explicitly rather than being
        // omitted.
        json.put("phrasebook",    getPhrasebook());
        json.put("category",    getCategory());
        json.put("id",            getId());
        return json;
    }

    /** The lesson type: the phrase book's id. */
    public int getType() {
        return getPhrasebook();
    }
}
