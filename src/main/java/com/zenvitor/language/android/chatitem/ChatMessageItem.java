/*
 * Wraps a Moment as a message item and reads its text, tags, media, location, progress fields and
 * expiry data from the MomentRecord that getMomentState returns. Instances come from withMoment or
 * its aliases create and toListItem, each building a fresh item with the same profile source and
 * code. The rendered text, location string and ExpiryChecker are built lazily on first request and
 * then cached. On a position change, onIndexChanged reloads the entry through the schedule for
 * moment types 3 and 4 and through the moment manager for other types.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.location.LocationHelper;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.LocaleHelper;
import com.zenvitor.language.android.controllers.PositionListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.Difficulty;
import com.zenvitor.language.android.help_classes.feed.MediaType;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.notify.ChatNotifier;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.Moment;

import java.util.List;
import java.util.Locale;

public class ChatMessageItem extends MomentItem implements PositionListener, TranslationProvider {

    private CharSequence cachedSpannable;
    private ContentType chatType;
    private CharSequence cachedText;
    private ExpiryChecker userInfo;

    public ChatMessageItem(ProfileSession profile, int code) {
        super(profile, code);
    }

    /**
     * Returns a new item instead of changing this one; the receiver only supplies the session and
     * code.
     */
    public ChatMessageItem withMoment(Moment message, ContentType kind) {
        ChatMessageItem item = new ChatMessageItem(getProfileSource(), getCode());
        item.setMomentData(message);
        item.chatType = kind;
        return item;
    }

    public ChatMessageItem create(Moment message, ContentType kind) {
        return withMoment(message, kind);
    }

    public ChatMessageItem toListItem(Moment message, ContentType kind) {
        return withMoment(message, kind);
    }

    /**
     * getContentType and getTextKind both return the kind given to withMoment.
     */
    public ContentType getContentType() {
        return getTextKind();
    }

    public ExpiryChecker getContest() {
        return getExpiryChecker();
    }

    public ContentType getTextKind() {
        return chatType;
    }

    public boolean hasOnlyEmoji() {
        return getMomentState().getCount() != 0;
    }

    /**
     * Resolved once and cached. It uses the geo's stored address if that is non-empty, otherwise a
     * reverse geocode of its coordinates in the profile's locale. It is empty when there is no geo
     * or the lookup throws or returns null. An empty result is cached too, so a failed lookup is
     * not retried.
     */
    public CharSequence getLocationText(Context context) {
        if (cachedText == null) {
            GeoAddress location = getMomentState().getLocation().getGeo();
            if (location == null) {
                cachedText = "";
            } else if (!StringUtils.isEmpty(location.getAddress())) {
                cachedText = location.getAddress();
            } else {
                Location coordinates = new Location("");
                coordinates.setLongitude(location.getLon());
                coordinates.setLatitude(location.getLat());
                LocationHelper.LocationResolver.AddressInfo info = null;
                try {
                    Locale locale = LocaleHelper.getProfileLocale(getProfileSource());
                    LocationHelper helper = new LocationHelper();
                    info = helper.getResolver().reverseGeocode(context, locale, coordinates);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                cachedText = info == null ? "" : info.formatAddress();
            }
        }
        return cachedText;
    }

    public List<String> getTagList() {
        return getMomentState().getTagList();
    }

    /**
     * The expiry switch lives in flag B of the moment's geo object, and enableExpiry only ever
     * sets it to true.
     */
    public boolean isExpiryEnabled() {
        return getMomentState().getGeo().isFlagB();
    }

    public void enableExpiry() {
        getMomentState().getGeo().setFlagB(true);
    }

    public long getProgressStep() {
        return getMomentState().getLocation().getViewInfo().getStep();
    }

    /**
     * Kind value 3 counts the user's questions and value 4 counts exercise replies, both keyed by
     * the message id; any other kind returns 0. The kind must be set, since getValue is called on
     * it.
     */
    public int getUnreadCount() {
        ChatNotifier notifier = getProfileSource().getWebFacade().getWeb();
        int unread = 0;

        if (getTextKind().getValue() == 3) {
            unread = notifier.countMyQuestions(getMessageId());
        }
        if (getTextKind().getValue() == 4) {
            unread = notifier.countExerciseReplies(getMessageId());
        }
        return unread;
    }

    public void reportRead() {
        if (chatType == null) return;

        // Exercise updates the exercise time and Question the question time, both stamped now; other kinds send
        // nothing.
        if (chatType == ContentType.Exercise) {
            getMomentManager().updateExerciseTime(getMessageId(), com.zenvitor.chat.util.DateUtils2.nowStamp());
        } else if (chatType == ContentType.Question) {
            getMomentManager().updateQuestionTime(getMessageId(), com.zenvitor.chat.util.DateUtils2.nowStamp());
        }
    }

    @Override
    public Pair<Boolean, String> checkText(String src) {
        return new Pair<Boolean, String>(false, "");
    }

    public String getMessageId() {
        return getMomentState().getLabel();
    }

    @Override
    public void onIndexChanged(int newIndex) {
        // Moment types 3 and 4 (see isProcessing) reload through the schedule and all others
        // through the moment manager; both paths pass the new index and keyCallback.
        MomentRecord pi = getMomentState();
        if (isProcessing())
            getProfileSource().getMomentChatConnection().getSchedule().loadEntry(newIndex, pi, keyCallback);
        else {
            getProfileSource().getMomentChatConnection().getMomentManager().loadEntry(newIndex, pi, keyCallback);
        }
        getAvatarUrl();
    }

    public MediaType getSendState() {
        // The view info's progress code is mapped to a MediaType.
        int progress = getMomentState().getLocation().getViewInfo().getProgress();
        return MediaType.fromCode(progress);
    }

    public int getMessageType() {
        return getMomentState().getLocation().getViewInfo().getTotal();
    }

    public Difficulty getStatusType() {
        int level = getMomentState().getLocation().getViewInfo().getTracker().getSelected();
        return Difficulty.fromLevel(level);
    }

    @Override
    public String getKey() {
        // For moment types 3 and 4 the key is the view info's kind string, the same text that
        // getSpannableText renders; other types use the inherited key.
        return isProcessing() ? getMomentState().getLocation().getViewInfo().getKind() : super.getKey();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getKind() {
        return 0;
    }

    /**
     * Shared by onIndexChanged and getKey to choose the schedule path and the key source.
     */
    private boolean isProcessing() {
        return getMomentState().getMomentType() == 3
                || getMomentState().getMomentType() == 4;
    }

    @Override
    public String getName() {
        return "";
    }

    public CharSequence getSpannableText() {
        // Built once. It is an empty string when the view info kind is null or empty, otherwise
        // that text with smile tags turned into spans. Later calls return the cached result even
        // if the moment changes.
        if (cachedSpannable == null) {
            String src = getMomentState().getLocation().getViewInfo().getKind();
            if (TextUtils.isEmpty(src)) {
                cachedSpannable = "";
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(src);
                SpanFormatter.format(builder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                cachedSpannable = builder;
            }
        }
        return cachedSpannable;
    }

    public List<String> getImageUrls() {
        return getMomentState().getMediaList();
    }

    public ExpiryChecker getExpiryChecker() {
        // Created on first call around the current view info and reused afterwards, so getContest
        // and getExpiryChecker share one checker and its cached date.
        if (userInfo == null) userInfo = new ExpiryChecker(getMomentState().getLocation().getViewInfo());
        return userInfo;
    }
}
