/*
 * Holds the outcome of a document verification (a result flag, an optional document type, two
 * photo strings and an optional chooseImageInitiator value) and converts it to and from a JSON
 * string. Each conversion catches and logs every exception instead of throwing, so unparsable
 * input yields a fresh object with result false and every other field null.
 */
package com.zenvitor.language.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class DocumentVerification {

    private boolean result;
    private Integer docType;
    private String photoFront;
    private String photoYouAndDoc;
    private Integer chooseImageInitiator;

    public String getPhotoFront() {
        return photoFront;
    }

    public void setPhotoFront(String photoFront) {
        this.photoFront = photoFront;
    }

    public String getPhotoYouAndDoc() {
        return photoYouAndDoc;
    }

    public void setPhotoYouAndDoc(String photoYouAndDoc) {
        this.photoYouAndDoc = photoYouAndDoc;
    }

    public Integer getDocType() {
        return docType;
    }

    public void setDocType(Integer docType) {
        this.docType = docType;
    }

    public Integer getChooseImageInitiator() {
        return chooseImageInitiator;
    }

    public void setChooseImageInitiator(Integer chooseImageInitiator) {
        this.chooseImageInitiator = chooseImageInitiator;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Writes result every time but each optional field only when it holds a value: the Integers
     * when non-null, the strings when non-empty. An empty photo string is therefore dropped and
     * reads back as null, and after an exception the JSON built so far is still returned.
     */
    public static String toJson(DocumentVerification documentVerification) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", documentVerification.isResult());

            if (documentVerification.getDocType() != null)
                json.put("docType", documentVerification.getDocType());

            if (!TextUtils.isEmpty(documentVerification.getPhotoFront()))
                json.put("photoFront", documentVerification.getPhotoFront());

            if (!TextUtils.isEmpty(documentVerification.getPhotoYouAndDoc()))
                json.put("photoYouAndDoc", documentVerification.getPhotoYouAndDoc());

            if (documentVerification.getChooseImageInitiator() != null)
                json.put("chooseImageInitiator", documentVerification.getChooseImageInitiator());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return json.toString();
    }

    public static DocumentVerification fromJson(String strJson) {
        DocumentVerification documentVerification = new DocumentVerification();
        try {
            JSONObject json = new JSONObject(strJson);

            // optBoolean gives false for a missing or non-boolean key; the has checks below keep
            // absent optional fields null instead of 0 or an empty string.
            documentVerification.result = json.optBoolean("result");

            if (json.has("docType"))
                documentVerification.docType = json.optInt("docType");

            if (json.has("photoFront"))
                documentVerification.photoFront = json.optString("photoFront");

            if (json.has("photoYouAndDoc"))
                documentVerification.photoYouAndDoc = json.optString("photoYouAndDoc");

            if (json.has("chooseImageInitiator"))
                documentVerification.chooseImageInitiator = json.optInt("chooseImageInitiator");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return documentVerification;
    }
}
