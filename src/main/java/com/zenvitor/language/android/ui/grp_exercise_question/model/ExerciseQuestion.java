/*
 * Holds the state of a question or exercise being composed: its role, kind, current media type,
 * the screen fragment to show, and one ExerciseContent per media type kept in a map. Content for a
 * media type is created on first access, so switching media type keeps what was entered for the
 * others. buildMoment turns the current media type's content into a MomentContent with its
 * PostData settings. toJson and fromJson save and restore the whole object, including every stored
 * content, as a JSON string.
 */
package com.zenvitor.language.android.ui.grp_exercise_question.model;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.info.Adjustable;
import com.zenvitor.moment.contract.info.Selectable;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.PhotoItem;
import com.zenvitor.moment.model.info.PostData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseQuestion {
    public static int MODE_NONE = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int TYPE_NONE = 0;
    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;

    /**
     * Starts as "fragment_choose_type"; fromJson also falls back to this value when "f" is
     * missing.
     */
    private String fragmentName;
    private MediaType mediaType;
    private ContentType kind;
    private UserRole role;
    private int state;
    private String language;
    private int minIndex;
    private int maxIndex;
    /**
     * Holds at most one content per media type; getContent, setContent and buildMoment all use the
     * entry for the current mediaType.
     */
    private Map<MediaType, ExerciseContent> contents;

    /**
     * Used only by fromJson, which overwrites these defaults with the parsed values.
     */
    private ExerciseQuestion() {
        this(UserRole.STUDENT, ContentType.Question);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ExerciseQuestion(UserRole role, ContentType kind) {
        this.kind = kind;
        this.role = role;
        this.fragmentName = "fragment_choose_type";
        this.mediaType = MediaType.Audio;
        this.contents = new HashMap<>();
    }

    public UserRole getRole() {
        return role;
    }

    public ContentType getKind() {
        return kind;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Lazily creates and stores a blank content, so callers get a non-null value for the three
     * handled media types.
     */
    private ExerciseContent contentOf(MediaType mediaType) {
        ExerciseContent content = contents.get(mediaType);
        if (content == null) {
            content = ExerciseContent.createEmpty(mediaType);
            contents.put(mediaType, content);
        }
        return content;
    }

    /**
     * Splits the comma-separated tags, trims each and drops empties. The HashSet removes
     * duplicates and loses order, so "a, b,,a" yields a and b in any order.
     */
    public List<String> getTags() {
        Set<String> lblTgs = new HashSet<>();
        String strTags = contentOf(getMediaType()).getTags();
        for (String item : strTags.split(",")) {
            String tag = item.trim();
            if (!TextUtils.isEmpty(tag))
                lblTgs.add(tag);
        }
        return new ArrayList<>(lblTgs);
    }

    /**
     * Only questions have targets. Attempt flag 1 collects the locale of each of the profile's
     * locales, and 0 gives the single target "all". Any other flag or kind leaves the set empty,
     * and then null is returned rather than an empty list.
     */
    public List<String> listTargetNames(ProfileDetails details) {
        Set<String> lstTarget = new HashSet<>();
        if (getKind() == ContentType.Question) {
            ExerciseContent content = contentOf(getMediaType());
            if (content.getAttemptFlag() == 1) {
                List<LocaleRecord> lstLocale = details.getLocales();
                for (LocaleRecord item : lstLocale) {
                    lstTarget.add(item.getLocale());
                }
            } else if (content.getAttemptFlag() == 0) {
                lstTarget.add("all");
            }
        }
        return !lstTarget.isEmpty() ? new ArrayList<>(lstTarget) : null;
    }

    /**
     * The flags record which media was filled in: 8 for audio, 1 for text, 2 for images, and 0
     * when the current content is empty.
     */
    public MomentContent buildMoment() {
        MomentContent content = MomentContent.create();
        ExerciseContent exerciseContent = contentOf(getMediaType());
        int flags = 0;
        switch (exerciseContent.getMediaType()) {
            case Audio: {
                List<Audio> lstAudios = ((AudioContent) exerciseContent).getItems();
                if (!lstAudios.isEmpty()) {
                    flags = 8;
                    for (int c = 0; c < lstAudios.size(); c++) {
                        Audio audio = lstAudios.get(c);
                        String audioPath = audio.getUrl();
                        // Absolute local paths are rewritten to folder/name form on the Audio
                        // objects of the content's cached list, so that list is changed in place.
                        if (new File(audioPath).isAbsolute()) {
                            audio.setUrl(toRelativePath(audioPath));
                        }
                    }
                    content.setAudios(lstAudios);
                }
                break;
            }
            case Text: {
                String strText = ((TextContent) exerciseContent).getText();
                if (!StringUtils.isEmpty(strText)) {
                    flags = 1;
                    content.setText(strText);
                }
                break;
            }
            case Image: {
                List<PhotoItem> lstImages = ((ImageContent) exerciseContent).getImages();
                if (lstImages != null && lstImages.size() > 0) {
                    flags = 2;
                    for (int c = 0; c < lstImages.size(); c++) {
                        PhotoItem photoItem = lstImages.get(c);
                        String origPath = photoItem.getImageUrl();
                        // Both the tag and the URL are shortened, but only when the image URL is
                        // absolute.
                        if (new File(origPath).isAbsolute()) {
                            photoItem.setTag(toRelativePath(photoItem.getTagName()));
                            photoItem.setUrl(toRelativePath(origPath));
                        }
                    }
                    content.setImages(lstImages);
                }
                break;
            }
        }
        content.setDinfo();
        content.setFlags(flags);
        PostData postData = PostData.create();
        postData.setMtp(exerciseContent.getMediaType().getCode());
        postData.setSubtype(getState());
        postData.setNotes(exerciseContent.getNotes());
        postData.setPrfAnsw(exerciseContent.getPointFactor());
        // The spoken language is sent only when the feedback level is 1 and a language is set;
        // otherwise "any" is sent.
        if (exerciseContent.getShowFeedbackLevel() == 1 && !TextUtils.isEmpty(exerciseContent.getLanguage())) {
            postData.setStSpkLng(exerciseContent.getLanguage());
        } else {
            postData.setStSpkLng("any");
        }
        // Questions carry the hint and attempt flags as the low and high levels. Exercises carry
        // the display count and, when the time limit is 1, the due date formatted as a stamp.
        // Other kinds set neither.
        switch (getKind()) {
            case Question: {
                Adjustable adjustable = postData.getOptionsView();
                adjustable.setLevelLow(exerciseContent.getAnswerHintFlag());
                adjustable.setLevelHigh(exerciseContent.getAttemptFlag());
                break;
            }
            case Exercise: {
                Selectable selectable = postData.getTracker();
                selectable.setSelected(exerciseContent.getDisplayCount());
                if (exerciseContent.getTimeLimit() == 1) {
                    selectable.setSelectedLabel(DateUtils2.formatStamp(exerciseContent.getDueDate().toDate()));
                }
                break;
            }
        }
        content.setLngInfo(postData);
        return content;
    }

    // Keeps only the parent folder and the file name (empty if the file is missing)
    private String toRelativePath(String path) {
        File file = new File(path);
        String filename = file.exists() ? file.getName() : "";
        // Example: "/storage/rec/a.m4a" splits into "", "storage", "rec" and "a.m4a". This gives
        // "rec/a.m4a" when the file exists and "rec/" when it does not.
        String[] arr = path.split("\\/");
        return arr[arr.length - 2] + "/" + filename;
    }

    /**
     * The cast is unchecked, so the caller must ask for the subclass that matches the current
     * media type, or a ClassCastException is raised where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends ExerciseContent> T getContent() {
        return (T)contentOf(getMediaType());
    }

    /**
     * Stores the content under the current media type, not under the content's own getMediaType().
     */
    public <T extends ExerciseContent> void setContent(T content) {
        contents.put(getMediaType(), content);
    }

    /**
     * Each content is saved as its wrapped JSON, which carries its "t" code. An exception is
     * logged, and the keys put before it are still returned.
     */
    public static String toJson(ExerciseQuestion exerciseQuestion) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("m", exerciseQuestion.kind.getValue());
            jObj.put("r", exerciseQuestion.role.getValue());
            jObj.put("f", exerciseQuestion.fragmentName);
            jObj.put("mt", exerciseQuestion.mediaType.getCode());
            jObj.put("st", exerciseQuestion.state);
            jObj.put("lng", exerciseQuestion.language);
            jObj.put("mi", exerciseQuestion.minIndex);
            jObj.put("ma", exerciseQuestion.maxIndex);
            JSONArray jsonArray = new JSONArray();
            Collection<ExerciseContent> lstStates = exerciseQuestion.contents.values();
            for (ExerciseContent state : lstStates) {
                JSONObject jObjState = state.toJObject();
                jsonArray.put(jObjState);
            }
            jObj.put("sts", jsonArray);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return jObj.toString();
    }

    /**
     * Each saved content is rebuilt through orEmpty from its "t" code and keyed by its own media
     * type, and entries that fail are skipped. If parsing stops on an exception, it is logged, and
     * the object keeps the values read before it plus the constructor defaults for the rest.
     */
    public static ExerciseQuestion fromJson(String jStr) {
        ExerciseQuestion exerciseQuestion = new ExerciseQuestion();
        try {
            JSONObject jObj = new JSONObject(jStr);
            exerciseQuestion.kind = ContentType.fromValue(jObj.optInt("m"));
            exerciseQuestion.role = UserRole.fromValue(jObj.optInt("r"));
            exerciseQuestion.mediaType = MediaType.fromCode(jObj.optInt("mt"));
            exerciseQuestion.fragmentName = jObj.optString("f", "fragment_choose_type");
            exerciseQuestion.state = jObj.optInt("st");
            exerciseQuestion.language = jObj.optString("lng");
            exerciseQuestion.minIndex = jObj.optInt("mi");
            exerciseQuestion.maxIndex = jObj.optInt("ma");
            JSONArray jsonArray = jObj.optJSONArray("sts");
            for (int c = 0; c < jsonArray.length(); c++) {
                JSONObject jObjState = jsonArray.optJSONObject(c);
                ExerciseContent item = ExerciseContent.orEmpty(jObjState);
                if (item != null) {
                    exerciseQuestion.contents.put(item.getMediaType(), item);
                }
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return exerciseQuestion;
    }
}
