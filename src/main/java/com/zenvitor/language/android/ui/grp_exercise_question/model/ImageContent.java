/*
 * Holds the image part of an exercise. It parses the "imgs" JSON array into PhotoItem objects on
 * first read and rewrites the whole array on each set.
 */
package com.zenvitor.language.android.ui.grp_exercise_question.model;

import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.moment.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageContent extends ExerciseContent {

    /**
     * Null until first read; getImages then builds it once from the JSON and returns the same list
     * afterwards.
     */
    private List<PhotoItem> images;

    protected ImageContent() {
        this(new JSONObject());
    }

    protected ImageContent(JSONObject jObj) {
        super(MediaType.Image, jObj);
    }

    public List<PhotoItem> getImages() {
        if (images == null) {
            images = new ArrayList<>();
            JSONArray jArr = getJsonArray("imgs");
            if (jArr != null) {
                for (int c = 0; c < jArr.length(); c++) {
                    images.add(new PhotoItem(jArr.optJSONObject(c)));
                }
            }
        }
        return images;
    }

    /**
     * Null removes the "imgs" key. Edits to the list returned by getImages reach the JSON only
     * when that list is passed back here.
     */
    public void setImages(List<PhotoItem> images) {
        this.images = images;
        if (this.images == null) {
            remove("imgs");
        } else {
            JSONArray jArr = new JSONArray();
            for (PhotoItem image : this.images) {
                jArr.put(image.toJObject());
            }
            putObject("imgs", jArr);
        }
    }
}
