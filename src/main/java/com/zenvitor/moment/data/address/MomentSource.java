/*
 * Read-write view of one moment's content: question, exercise and poll lists, a label, a place, a
 * window reference, a count, tags and raw JSON items. Only some of these have setters, and the
 * count is an Integer, so it may be null.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.model.PhotoItem;
import com.zenvitor.moment.model.VideoItem;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface MomentSource {
    List<Audio> getQuestions();

    List<PhotoItem> getExercises();

    List<VideoItem> getPolls();

    String getLabelText();

    GeoAddress getPlace();

	ObjectRef getWindowValue();

	Integer getCountValue();

	Set<String> getTagSet();

    List<JSONObject> getRawItems();

    /**
     * Takes a single Audio, while getQuestions returns a list.
     */
    void setQuestions(Audio date);

    void setWindow(ObjectRef date);

    void setCount(Integer value);

    void setLabel(String label);

    void setTags(Set<String> tags);
}
