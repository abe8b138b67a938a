/*
 * Holds one phrase's entry in a phrase book: book, category and phrase ids, an optional note, a
 * creation timestamp and the source Phrase. It is built either empty and filled through setters,
 * or from a Phrase, which also stamps the current time and an empty note; toJObject sends only the
 * three ids.
 */
package com.zenvitor.language.android.entities.phrasebook;

import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.help_classes.DateUtils2;
import com.zenvitor.android.common.list.Phrase;
import com.zenvitor.android.common.logging.AppLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseBookItem implements Identifiable, com.zenvitor.android.common.list.PhraseBookItem {

    private int id;
    private int phraseBookId;
    private int categoryId;
    private int phraseId;
    private int extra;
    private String createdAt;
    private String note;
    private Phrase source;


    public PhraseBookItem() {

    }

    /**
     * Takes the book, phrase and category ids from the phrase's product, position and height.
     * source must be non-null or this throws. id stays 0 until setId is called.
     */
    public PhraseBookItem(Phrase source) {
        this.source = source;
        phraseBookId = this.source.getProduct().getId();
        phraseId = this.source.getPosition();
        categoryId = this.source.getHeight();
        // The timestamp is text in DateUtils2's default format, taken when the item is built from
        // a Phrase; the empty constructor leaves it null until setCreatedAt is called.
        createdAt = DateUtils2.createDefaultFormat().format(new Date());
        note = "";
    }

    public Phrase getSource() {
        return source;
    }

    /**
     * Replacing the source does not update the ids the constructor copied from it.
     */
    public void setSource(Phrase source) {
        this.source = source;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhraseBookId(int phraseBookId) {
        this.phraseBookId = phraseBookId;
    }

    public int getPhraseBookId() {
        return phraseBookId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPhraseId(int phraseId) {
        this.phraseId = phraseId;
    }

    public int getPhraseId() {
        return phraseId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getExtra() {
        return extra;
    }
    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject data = new JSONObject();
        // Any exception inside this block is logged and the object built so far is returned, so
        // callers get at worst an incomplete object rather than an exception; id, extra, createdAt
        // and note are never written.
        try {
            data.put("phraseBookId", getPhraseBookId());
            data.put("categoryId", getCategoryId());
            data.put("phraseId", getPhraseId());
        } catch (Exception e) {
            AppLog.logError(e);
        }
        return data;
    }
}
