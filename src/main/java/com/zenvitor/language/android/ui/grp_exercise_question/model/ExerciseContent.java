/*
 * Base for the per-media parts of an exercise, wrapping a JSON object and exposing its settings
 * through paired getters and setters. Each getter reads its key from the JSON only on first call
 * and caches the value in a boxed field. Each setter updates the field and writes the same key, so
 * the JSON stays the serialized form. The media code is written under "t" at construction, which
 * lets orEmpty later pick the matching subclass, while createEmpty builds a fresh one for a given
 * media type.
 */
package com.zenvitor.language.android.ui.grp_exercise_question.model;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.feed.MediaType;

import java.util.Calendar;

import org.json.JSONObject;

public class ExerciseContent extends JsonWrapper {
    private final MediaType mediaType;
    private String tags;
    private String notes;
    private Boolean autoAdvance;

    /**
     * These boxed fields stay null until first read, which is how the getters tell an unloaded
     * value from a loaded zero or false.
     */
    private BirthDate dueDate;
    private String language;
    private Integer timeLimit;
    private Integer displayCount;
    private Integer answerHintFlag;
    private Integer showFeedbackLevel;
    private Integer attemptFlag;
    private Integer pointFactor;
    private String header;

    /**
     * Writing "t" here means every instance, new or parsed, carries its own media code, replacing
     * any "t" the given JSON held.
     */
    protected ExerciseContent(MediaType mediaType, JSONObject jObj) {
        super(jObj);
        this.mediaType = mediaType;
        putInt("t", mediaType.getCode());
    }

    public void setTags(String text) {
        this.tags = text;
        putObject("tgs", tags);
    }

    public String getTags() {
        if (tags == null)
            tags = getString("tgs");
        return tags;
    }

    public void setNotes(String text) {
        this.notes = text;
        putObject("nts", notes);
    }

    public String getNotes() {
        if (notes == null)
            notes = getString("nts");
        return notes;
    }

    public void setAutoAdvance(boolean isIt) {
        this.autoAdvance = isIt;
        putObject("sadv", autoAdvance);
    }

    public boolean isAutoAdvance() {
        if (autoAdvance == null)
            autoAdvance = getBoolean("sadv");
        return autoAdvance;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Returns null when "t" can't be read or names a media type other than the three handled. The
     * exception is logged rather than thrown, so fromJson simply skips that entry.
     */
    static ExerciseContent orEmpty(JSONObject jObj) {
        ExerciseContent content = null;
        try {
            MediaType mediaType = MediaType.fromCode(jObj.getInt("t"));
            switch (mediaType) {
                case Audio: {
                    content = new AudioContent(jObj);
                    break;
                }
                case Text: {
                    content = new TextContent(jObj);
                    break;
                }
                case Image: {
                    content = new ImageContent(jObj);
                    break;
                }
            }
        } catch (Exception e) {
            com.zenvitor.android.common.logging.AppLog.logError(e);
        }
        return content;
    }

    /**
     * Builds a blank subclass for the given type, or returns null for a media type not listed in
     * the switch.
     */
    static ExerciseContent createEmpty(MediaType mediaType) {
        ExerciseContent content = null;
        switch (mediaType) {
            case Audio:
                content = new AudioContent();
                break;
            case Text:
                content = new TextContent();
                break;
            case Image:
                content = new ImageContent();
                break;
        }
        return content;
    }

    /**
     * Falls back to five days from now when "dl" is missing or unparseable, and Calendar.add rolls
     * month and year over as needed. The fallback is cached but not written to the JSON until
     * setDueDate is called.
     */
    public BirthDate getDueDate() {
        if (dueDate == null) {
            String strStamp = getString("dl");
            if (!TextUtils.isEmpty(strStamp))
                dueDate = BirthDate.parse(strStamp);

            Calendar calendar = Calendar.getInstance();
            if (dueDate == null) {
                calendar.add(Calendar.DAY_OF_YEAR, 5);
                // Calendar.MONTH is zero-based and is passed to BirthDate unchanged.
                dueDate = new BirthDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        return dueDate;
    }

    public void setDueDate(BirthDate dueDate) {
        this.dueDate = dueDate;
        putObject("dl", BirthDate.format(this.dueDate));
    }

    public String getLanguage() {
        if (language == null)
            language = getString("lang");
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        putObject("lang", language);
    }

    /**
     * Defaults to 1 when "tlim" is absent; buildMoment formats the due date into the post only
     * when this value is 1.
     */
    public int getTimeLimit() {
        if (timeLimit == null)
            timeLimit = getIntOr("tlim", 1);
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
        putObject("tlim", this.timeLimit);
    }

    /**
     * Defaults to 1; for exercises, buildMoment sends it as the tracker's selected value.
     */
    public int getDisplayCount() {
        if (displayCount == null)
            displayCount = getIntOr("dfc", 1);
        return displayCount;
    }

    public void setDisplayCount(int count) {
        displayCount = count;
        putObject("dfc", displayCount);
    }

    /**
     * The hint flag, feedback level and attempt flag default to 0, while the point factor defaults
     * to 1.
     */
    public int getAnswerHintFlag() {
        if (answerHintFlag == null) {
            answerHintFlag = getIntOr("ahf", 0);
        }
        return answerHintFlag;
    }

    public void setAnswerHintFlag(int value) {
        answerHintFlag = value;
        putObject("ahf", answerHintFlag);
    }

    public int getShowFeedbackLevel() {
        if (showFeedbackLevel == null) {
            showFeedbackLevel = getIntOr("sfsl", 0);
        }
        return showFeedbackLevel;
    }

    public void setShowFeedbackLevel(int value) {
        showFeedbackLevel = value;
        putObject("sfsl", showFeedbackLevel);
    }

    /**
     * listTargetNames reads 1 as per-locale targets and 0 as "all"; any other value yields no
     * targets.
     */
    public int getAttemptFlag() {
        if (attemptFlag == null) {
            attemptFlag = getIntOr("afl", 0);
        }
        return attemptFlag;
    }

    public void setAttemptFlag(int value) {
        attemptFlag = value;
        putObject("afl", attemptFlag);
    }

    public int getPointFactor() {
        if (pointFactor == null) {
            pointFactor = getIntOr("pf", 1);
        }
        return pointFactor;
    }

    public void setPointFactor(int value) {
        pointFactor = value;
        putObject("pf", pointFactor);
    }

    public String getHeader() {
        if (header == null)
            header = getString("hdr");
        return header;
    }

    public void setHeader(String text) {
        header = text;
        putObject("hdr", header);
    }
}
