/*
 * Holds the text part of an exercise, read from the "txt" key and cached on first access, then
 * written back on each set.
 */
package com.zenvitor.language.android.ui.grp_exercise_question.model;

import com.zenvitor.language.android.help_classes.feed.MediaType;

import org.json.JSONObject;

public class TextContent extends ExerciseContent {

    private String text;

    protected TextContent() {
        this(new JSONObject());
    }

    protected TextContent(JSONObject jObj) {
        super(MediaType.Text, jObj);
    }

    public void setText(String text) {
        this.text = text;
        putObject("txt", this.text);
    }

    public String getText() {
        if (text == null)
            text = getString("txt");
        return text;
    }
}
