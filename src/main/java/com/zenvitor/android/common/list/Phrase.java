/*
 * A phrase entry whose values are read lazily from its JSON and cached in nullable fields, where
 * null means not read yet. Translations are parsed on first use into a map keyed by locale, and
 * saveTranslations can write them back as JSON. textOrEnglish picks the text for a locale and
 * falls back to English. The class also builds two audio Tags from the tag names, keeps a softly
 * referenced listener, tracks playback state, and stores the product given to attach.
 */
package com.zenvitor.android.common.list;

import android.text.TextUtils;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONObject;

public abstract class Phrase extends BookItem {
    private Integer feedback;
    private Integer category;
    protected String language;
    private Map<String, Translation> translations;
    private String meaning;
    private String overmean;
    private String audioTagName;
    private String audioTagDcttName;
    private Tag audioTag;
    private Tag audioTagDctt;
    /**
     * Starts as an empty soft reference, so getListener returns null until setListener runs. It
     * can return null again once the garbage collector clears the reference.
     */
    private SoftReference<PhraseBookListener> listenerRef = new SoftReference<>(null);
    protected PlaybackState state = PlaybackState.STOPPED;
    protected ProductInfo product;

    @Override
    public ItemType getType() {
        return ItemType.PHRASE;
    }

    public Tag getAudioTag() {
        // Type 0 marks the plain audio tag; getAudioTagDctt builds type 1, for which isTypeOne is
        // true. Missing names default to an empty string, which gives a Tag whose isEmpty is true.
        if (audioTag == null)
            audioTag = new Tag(getAudioTagName(), 0);
        return audioTag;
    }

    public Tag getAudioTagDctt() {
        if (audioTagDctt == null)
            audioTagDctt = new Tag(getAudioTagDcttName(), 1);
        return audioTagDctt;
    }

    public int getGeneration() {
        if (feedback == null)
            feedback = getInt("fb");
        return feedback;
    }

    public void setFeedback(int value) {
        feedback = value;
    }

    public int getHeight() {
        if (category == null)
            category = getInt("cat");
        return category;
    }

    public void setCategory(Integer value) {
        category = value;
    }

    public String getLanguage() {
        if (language == null)
            language = getString("language");
        return language;
    }

    public Map<String, Translation> getTranslations() {
        if (translations == null)
            translations = loadTranslations();
        return translations;
    }

    protected Map<String, Translation> loadTranslations() {
        return JsonUtils.toMapOfObjects(getJsonObject("translations"), Translation.factory);
    }

    protected void saveTranslations(Map<String, Translation> value) {
        // The whole object is built before putValue runs. If any toJObject throws, the stored JSON
        // stays unchanged and the error is only logged. The cached translations map is not updated
        // here.
        try {
            JSONObject jobj = new JSONObject();
            for (Map.Entry<String, Translation> entry : value.entrySet())
                jobj.put(entry.getKey(), entry.getValue().toJObject());
            putValue("translations", jobj);
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    public String getMeaning() {
        if (meaning == null)
            meaning = getString("mean");
        return meaning;
    }

    public String getOvermean() {
        if (overmean == null)
            overmean = getString("overmean");
        return overmean;
    }

    public String getAudioTagName() {
        if (audioTagName == null)
            audioTagName = getStringOrDefault("audiotag", "");
        return audioTagName;
    }

    public String getAudioTagDcttName() {
        if (audioTagDcttName == null)
            audioTagDcttName = getStringOrDefault("audiotagdcttn", "");
        return audioTagDcttName;
    }

    /** The text for the locale, falling back to English: textOrEnglish. */
    public String getText(String locale) {
        return textOrEnglish(locale);
    }

    // Text for the given locale, falling back to English
    public String textOrEnglish(String locale) {
        Map<String, Translation> transls = getTranslations();
        Translation tr = transls.get(locale);
        // Example: with {de: empty, en: Hello}, locale de falls back to Hello. If there is no en
        // entry either, the result is an empty string.
        if (tr == null || TextUtils.isEmpty(tr.getText())) {
            tr = transls.get("en");
        }

        return tr != null ? tr.getText() : "";
    }

    public int getPosition() {
        return getId();
    }


    public void setListener(PhraseBookListener value) {
        listenerRef = new SoftReference<>(value);
    }

    public void clearListener(PhraseBookListener listener) {
        // Clears only when the caller is the registered listener, so one listener cannot remove
        // another. The argument must be non-null.
        if (listener.equals(listenerRef.get())) {
            listenerRef = new SoftReference<>(null);
        }
    }

    protected PhraseBookListener getListener() {
        return listenerRef.get();
    }

    public PlaybackState getState() {
        return state;
    }

    public Phrase(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ProductInfo getProduct() {
        return product;
    }

    @Override
    public void attach(ProductInfo info) {
        product = info;
    }

}
