/*
 * Holds the audio part of an exercise as JSON-backed content. Its "audio" array is parsed into
 * Audio objects on first read and rewritten as a whole on every set. A finished recording arrives
 * through an Intent, is queued for upload on the profile's queue, and then replaces the current
 * list.
 */
package com.zenvitor.language.android.ui.grp_exercise_question.model;

import android.content.Intent;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.moment.model.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioContent extends ExerciseContent {

    /**
     * Null until first read; getItems then parses the JSON once and returns this same list on
     * later calls.
     */
    private List<Audio> items;

    protected AudioContent() {
        this(new JSONObject());
    }

    protected AudioContent(JSONObject jObj) {
        super(MediaType.Audio, jObj);
    }

    public List<Audio> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            JSONArray jArr = getJsonArray("audio");
            if (jArr != null) {
                for (int c = 0; c < jArr.length(); c++) {
                    items.add(new Audio(jArr.optJSONObject(c)));
                }
            }
        }
        return items;
    }

    /**
     * Null drops the "audio" key; otherwise the whole array is rebuilt, so edits made to the list
     * returned by getItems reach the JSON only when it is passed back here.
     */
    public void setItems(List<Audio> items) {
        this.items = items;
        if (this.items == null) {
            remove("audio");
        } else {
            JSONArray jArr = new JSONArray();
            for (Audio audio : this.items)
                jArr.put(audio.toJObject());
            putObject("audio", jArr);
        }
    }

    /**
     * Reads the Intent extras "Name" (the recording's path) and "Duration" (0 if absent); the
     * upload request is named after the last segment of that path.
     */
    public void attachRecording(ProfileSession profile, Intent data) {
        String fullUrl = data.getStringExtra("Name");
        int duration = data.getIntExtra("Duration", 0);
        Audio audio = new Audio();
        audio.setUrl(fullUrl);
        audio.setDuration(duration);
        File file = new File(audio.getUrl());
        MediaRequest mediaRequest = new MediaRequest()
                .setFullUrl(audio.getUrl())
                .setDuration(audio.getDuration())
                .setName(file.getName())
                .setFileType(2);
        PendingFile pendingFile = new PendingFile();
        pendingFile.setSource(mediaRequest);
        profile.getUploadQueue().queueTask(pendingFile);
        // Any earlier audio is replaced, so afterwards the content holds just this one recording.
        List<Audio> audios = new ArrayList<>();
        audios.add(audio);
        setItems(audios);
    }

}
