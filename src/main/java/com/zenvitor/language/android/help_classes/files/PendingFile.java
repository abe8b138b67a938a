/*
 * Presents a media request and a local path as a MomentInfo. The MomentInfo getters read from the
 * two fields: title is the path, subtitle is the source name, level is the file type and rank is
 * the API type. Status starts as WAIT and changes only through setStatus. Every getter except
 * getPath and getTitle dereferences source.
 */
package com.zenvitor.language.android.help_classes.files;

import android.text.TextUtils;

import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.moment.contract.MomentInfo;

import java.util.ArrayList;
import java.util.List;

public class PendingFile implements MomentInfo {
    public enum Status {
        COMPLETE, WAIT
    }

    private String path;
    private MediaRequest source;
    private Status status = Status.WAIT;

    /**
     * Leaves path and source null, so setPath and setSource or setRequest must be called before
     * any getter that reads source.
     */
    public PendingFile(){
    }

    public PendingFile(MediaRequest source, String path){
        this.path = path;
        this.source = source;
   }

    public void setPath(String path){
        this.path = path;
    }

    public String getPath(){
        return path;
    }

    // Full-size file first, then the thumbnail if there is one.
    public List<String> getNames(){
        // The full URL is always added. The thumbnail is skipped when TextUtils.isEmpty reports it
        // null or empty, so the list holds one or two names.
        List<String> names = new ArrayList<>();
        names.add(source.getFullUrl());
        if(!TextUtils.isEmpty(source.getThumbUrl()))
            names.add(source.getThumbUrl());
        return names;
    }

    public String getName(){
        return source.getFullUrl();
    }

    public void setSource(MediaRequest source){
        this.source = source;
    }

    public void setRequest(MediaRequest source) {
        setSource(source);
    }

    @Override
    public String getTitle() {
       return path;
    }
    public String getSourceName(){
        return source.getName();
    }

    /**
     * The media file type of the source (1 image, 2 and 3 audio, 4 video, 5 other file).
     */
    public int getMediaType() {
        return source.getFileType();
    }

    @Override
    public int getLevel() {
        return source.getFileType();
    }

    @Override
    public int getRank() {
        return source.getApiType();
    }

    @Override
    public String getSubtitle() {
        return source.getName();
    }

    public void setStatus(Status status){
        this.status= status;
    }

    public boolean isComplete(){
        return status == Status.COMPLETE;
    }
}
