/*
 * Builds Moment, MomentRef and MomentStatus objects for the MomentContext given to the
 * constructor. Every Moment produced here goes through createBaseMoment, which stamps the context
 * token as uid, a generated guid and the context locale. buildPost and buildSummary then add
 * title, place, tags or content gathered by toRequest. toRequest turns the parts set on a
 * MomentSource into a MomentContent with a bit flags value. The random generator and the counter
 * are shared by all calls on one factory, so every id it generates has a distinct counter part.
 */
package com.zenvitor.moment.helpers;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.MomentStatus;
import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.data.address.Localizer;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.MomentSource;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.MomentRef;
import com.zenvitor.moment.model.MomentStatusInfo;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.model.PhotoItem;
import com.zenvitor.moment.model.Place;
import com.zenvitor.moment.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentFactory implements com.zenvitor.moment.contract.MomentFactory {

    private final Random random;
    private final AtomicInteger counter;
    private final MomentContext context;
    private final Localizer store;

    public MomentFactory(MomentContext context) {
        random = new Random();
        // The counter starts at a random value from 0 to 99999 and is incremented once per
        // generated id.
        counter = new AtomicInteger(randomSuffix());
        this.context = context;
        // Read once here. parseTitle uses it to localize titles.
        store = context.getLocalizer();
    }

    private int randomSuffix() {
        return random.nextInt(100000);
    }

    private int nextCounter() {
        return counter.incrementAndGet();
    }

    private MomentContext getContext() {
        return context;
    }

    @Override
    public Moment buildSummary(MomentContext state, Audio selection, Identity window, String note) {
        MomentSource source = getContext().getSource();

        if (window != null) {
            source.setLabel(window.getText());
            source.setWindow(window.getWindowOf());
            source.setCount(window.getCountOf());
            source.setTags(window.getCategories());
        }

        if (selection != null) {
            // The audio url is treated as a local file path. The audio is attached only if that
            // file exists, and its url is then replaced with state.translate of the bare file
            // name.
            File audioFile = new File(selection.getUrl());
            if (audioFile.exists()) {
                selection.setUrl(state.translate(audioFile.getName()));
                source.setQuestions(selection);
            }
        }

        Moment post = createBaseMoment(1, 0,
                toRequest(state, source));
        post.setTid(note);
        post.setTtp(0L);
        // The level is set only when the count value is non-null, so a missing count leaves the
        // Moment's level untouched.
        Integer level = source.getCountValue();
        if (level != null)
            post.setLevel(level);
        return post;
    }

    /**
     * Same as buildPost with no place and no tags.
     */
    private Moment buildMoment(MomentContext state, MomentContent content, int selection) {
        return buildPost(state, content, null, selection, null);
    }

    /**
     * content must be non-null here, because its text is read directly.
     */
    public Moment buildPost(MomentContext state, MomentContent content, Place location, int selection, List<String> tags) {
        Moment post = createBaseMoment(1, 0, content);
        String labelText = resolveTitle(content.getText());
        // This replaces the locale that createBaseMoment stored in the same field.
        post.setLng(labelText);
        if(location != null) {
            post.setPlace(location);
        }
        post.setSuspend(selection);
        if(tags != null) {
            post.setCategories(tags);
        }
        // labelText is null only when the fallback title from the context details is null. Only in
        // that case is info set to 1.
        if (labelText == null)
            post.setInfo(1);
        return post;
    }

    /**
     * content may be null, in which case no content type or extra info is set.
     */
    private Moment createBaseMoment(int type, int state, MomentContent content) {
        Moment post = new Moment();
        MomentContext ctx = getContext();
        post.setUid(ctx.getToken());
        post.setType(type);
        post.addState(state);
        post.setGuid(buildUniqueId(ctx.getToken()));
        post.setLng(ctx.getLocale());
        if (content != null) {
            post.setContentType(content.getFlags());
            post.setExtraInfo(content);
        }
        return post;
    }

    @Override
    public Moment buildRange(MomentContext state, MomentContent content, int selection, int type, int recall) {
        Moment post = buildMoment(state, content, selection);
        post.setType(type);
        post.setContentType(recall);
        return post;
    }

    @Override
    public MomentRef buildRecord(int type, MomentRecord post, int recall) {
        MomentRef link = new MomentRef();

        link.setUid(getContext().getToken());
        link.setGuid(buildUniqueId(getContext().getToken()));
        link.setTargetType(recall);
        link.setType(type);
        link.setTid(post.getLabel());

        if (recall == 1)
            link.setPid(post.getAddressText());

        return link;
    }

    @Override
    public List<MomentStatus> buildGroups(List<String> labels) {
        List<MomentStatus> tags = new ArrayList<>();
        for (String label : labels)
            tags.add(toTag(label));
        return tags;
    }

    public MomentStatus toTag(String label) {
        MomentStatus tag = new MomentStatusInfo();
        tag.setUid(label);
        tag.setStatus(0);
        return tag;
    }

    private String resolveTitle(String title) {
        // Titles that are null or shorter than two characters skip localization. For example, "a"
        // takes the default title while "hi" is localized, and an empty localization also falls
        // back to the default.
        return TextUtils.isEmpty(title) || title.length() < 2 ? defaultTitle() : parseTitle(title);
    }

    private String parseTitle(String title) {
        String localized = store.localize(title);
        return TextUtils.isEmpty(localized) ? defaultTitle() : localized;
    }

    private String defaultTitle() {
        return getContext().getDetails().getContent();
    }

    private String buildUniqueId(String prefix) {
        // The id takes the form "2-" then the prefix and a dash if a prefix is present, then the
        // counter and a random number joined with no separator, then a dash and the UUID without
        // dashes. For example, prefix "abc", counter 43 and random 7 give "2-abc-437-" followed by
        // 32 hex digits.
        return StringUtils.isEmpty(prefix)
                ? String.format("2-%s%s-%s", nextCounter(), randomSuffix(), UUID.randomUUID().toString().replace("-", ""))
                : String.format("2-%s-%s%s-%s", prefix, nextCounter(), randomSuffix(), UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Sets one flag bit per part present: 1 for label text, 4 for a place whose id is above 0, 8
     * for audios, 2 for images, 0x80 for videos, and 0x10 when applyJson returns true for any raw
     * item. For example, text plus two photos gives 1|2 = 3.
     */
    public static MomentContent toRequest(MomentContext context, MomentSource state) {
        MomentContent moment = MomentContent.create();
        moment.setUserName(context.getDetails().getTitle());

        int flags = 0;

        if (!StringUtils.isEmpty(state.getLabelText())) {
            flags |= 1;
            moment.setText(state.getLabelText());
        }

        if (state.getPlace() != null && state.getPlace().getId() > 0) {
            flags |= 4;
            moment.setGeo(state.getPlace());
        }

        List<Audio> questions = state.getQuestions();
        if (questions != null && questions.size() > 0) {
            flags |= 8;
            moment.setAudios(state.getQuestions());
        }

        List<PhotoItem> pictures = state.getExercises();
        if (pictures != null && pictures.size() > 0) {
            flags |= 2;
            moment.setImages(state.getExercises());
        }

        List<VideoItem> videos = state.getPolls();
        if (videos != null && videos.size() > 0) {
            flags |= 0x80;
            moment.setVideos(state.getPolls());
        }

        List<JSONObject> messages = state.getRawItems();
        if (messages != null && messages.size() > 0) {
            JSONArray payload = new JSONArray();
            // Every raw item goes into the payload whether or not applyJson accepts it; the result
            // only affects the 0x10 flag.
            for (JSONObject item : messages) {
                if (context.applyJson(item))
                    flags |= 0x10;
                payload.put(item);
            }
            moment.setMessages(payload);
        }

        moment.setDinfo();
        moment.setFlags(flags);

        Set<String> users = state.getTagSet();
        if (users != null) {
            // The tag set is copied into a new list, so later changes to the set are not seen by
            // the content.
            moment.setMusers(new ArrayList<>(users));
        }

        ObjectRef window = state.getWindowValue();
        if (window != null)
            state.setWindow(window);

        return moment;
    }

}
