/*
 * Feed entry for one moment, built on ProfileItem so the author's profile, name, badge and avatar
 * come from there, keyed by the moment's user id. It wraps a Moment record that setMomentData must
 * supply before any getter runs, since almost every method reads momentData or getMomentState.
 * Display values are derived lazily and cached: the location text as spanned text, the caption
 * from the geo entry for the session language, the text kind, and presenters for audios, videos,
 * images and embedded messages. Likes, deletions and reports are sent through the session's
 * MomentTasks schedule, and the notify and expanded flags are stored on the record itself.
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.spans.LinkListener;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.model.content.ContentFlags;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.UserLinkSpanFactory;
import com.zenvitor.language.android.moments.items.AudioPresenter;
import com.zenvitor.language.android.moments.items.MomentSyncPresenter;
import com.zenvitor.language.android.moments.items.RemoteImagePresenter;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.MomentTasks;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.MomentKey;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.data.address.TextFlag;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.PhotoItem;
import com.zenvitor.moment.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class MomentItem extends ProfileItem implements LinkListener, TranslationProvider {

    /**
     * Each of these fields is a lazily filled cache derived from momentData; setMomentData does
     * not reset them, so they keep values from the first moment they were built for.
     */
    private LanguageItem avatar;
    private Moment momentData;
    private CharSequence textCache;
    private CharSequence captionText;
    private ContentFlags textKind;
    private List<AudioPresenter> audioPresenters;
    private RemoteImagePresenter imagePresenter;
    private List<MomentSyncPresenter> videoPresenters;
    private List<ChatCell> messages;
    private boolean captionExpanded;

    /**
     * Package-private, so only subclasses in this package create items; each must supply getKind.
     */
    MomentItem(ProfileSession session, int position) {
        super(session, position);
    }

    /**
     * Returns this so creation and setting can be chained.
     */
    public MomentItem setMomentData(Moment data) {
        this.momentData = data;
        return this;
    }

    /** The author's user id ("uid"). */
    public String getMomentText() {
        return momentData.getDisplayName();
    }

    /** The post id ("id"). */
    public String getMomentId() {
        return momentData.getLabel();
    }

    public long getMomentIdLong() {
        // Long.valueOf throws NumberFormatException when the label is null or is not a decimal
        // number.
        return Long.valueOf(momentData.getLabel());
    }

    /**
     * The likes map lives in the record's view info; getViewCounts reads getMyLikes from the same
     * view info.
     */
    public Map<String,Integer> getLikeCounts() {
        return getMomentState().getViewInfo().getLikes();
    }

    public Map<String,Integer> getViewCounts() {
        return getMomentState().getViewInfo().getMyLikes();
    }

    /**
     * The record's toString, which getObjectData and getDebugInfo also return.
     */
    public String getRawText() {
        return momentData.toString();
    }

    public MomentRecord getMomentState() {
        return momentData;
    }

    /**
     * The schedule of the session's moment chat connection; every like, unlike, delete and report
     * call goes through it.
     */
    protected MomentTasks getMomentManager() {
        return getProfileSource().getMomentChatConnection().getSchedule();
    }

    public abstract int getKind();

    /**
     * Kind 0 is the owner view and kind 1 the other view; any other kind is neither, so isPost,
     * isHidden and isComment are all false.
     */
    public boolean isOwnerView() {
        return getKind() == 0;
    }

    public boolean isOtherView() {
        return getKind() == 1;
    }

    /**
     * A null callback is passed, so the result of sendFeedItem is not observed here; delete and
     * setFeedType forward to this method.
     */
    public void onLike(FeedType feed) {
        getMomentManager().sendFeedItem(momentData, feed, null);
    }

    /**
     * Sends through MomentTasks.unsupported with the same moment and feed and a null callback;
     * unflag and unreport forward here.
     */
    public void onUnlike(FeedType feed) {
        getMomentManager().unsupported(momentData, feed, null);
    }

    @Override
    public Pair<Boolean, String> checkText(String s) {
        // Returns false with an empty string for any input.
        return new Pair<>(false, "");
    }

    /**
     * The cast assumes the bound row is a MomentAudioControl; with no bound row nothing happens.
     */
    protected void startAudio() {
        MomentAudioControl control = (MomentAudioControl) getListener();
        if (control != null) {
            control.startPlayback();
        }
    }

    /**
     * Null or empty location text becomes the empty string, so span formatting and smile counting
     * never see null.
     */
    public String getSafeText() {
        String text = getMomentState().getLocation().getText();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Turns notify on, puts the text into the record's geo map under its raw form, then stops
     * playback on a bound row.
     */
    @Override
    public void onMomentUpdated(final MessageText text) {
        setNotify(true);
        getMomentState().getGeo().put3(text.getRaw(), text);
        MomentAudioControl control = (MomentAudioControl) getListener();
        if (control != null) {
            control.stopPlayback();
        }
    }

    @Override
    public String getKey() {
        // User tags are expanded by a factory with no link listener and the spans are discarded,
        // leaving plain text; getObjectKey returns the same string.
        return SpanFormatter.applySpans(new SpannableStringBuilder(getSafeText()), UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(null)).toString();
    }

    /**
     * Built once: smile tags are spanned first, then user tags with this item as the link
     * listener; empty text caches the empty string so the work is not repeated.
     */
    public CharSequence getFormattedText() {
        if (textCache == null) {
            String text = momentData.getLocation().getText();
            if (!TextUtils.isEmpty(text)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                SpanFormatter.applySpans(builder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                textCache = SpanFormatter.applySpans(builder, UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(this));
            } else {
                textCache = "";
            }
        }
        return textCache;
    }

    public CharSequence getFormattedCaption() {
        if (captionText == null) {
            String text = null;
            // The caption is the geo entry for the session's language; when the entry or its text
            // is missing, captionText stays null and the lookup runs again on the next call.
            TextFlag message = getMomentState().getGeo().getEntry(LanguageResolver.getLanguage(getProfileSource()));
            if (message != null) {
                text = message.getText();
            }
            if (!TextUtils.isEmpty(text)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                SpanFormatter.applySpans(builder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
                captionText = SpanFormatter.applySpans(builder, UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(this));
            }
        }
        return captionText;
    }

    /**
     * Built once and never null: a missing or empty audio list gives an empty list, which isAudio
     * relies on.
     */
    public List<AudioPresenter> getAudioList() {
        if (audioPresenters == null) {
            audioPresenters = new ArrayList<>();
            List<Audio> audios = momentData.getLocation().getAudios();
            if (audios != null && !audios.isEmpty()) {
                for (Audio audio : audios) {
                    audioPresenters.add(new AudioPresenter(getProfileSource(), audio));
                }
            }
        }
        return audioPresenters;
    }

    /**
     * Same caching as the audio list: one MomentSyncPresenter per video, and an empty list when
     * there are none.
     */
    public List<MomentSyncPresenter> getVideoList() {
        if (videoPresenters == null) {
            videoPresenters = new ArrayList<>();
            List<VideoItem> videos = momentData.getLocation().getVideos();
            if (videos != null && !videos.isEmpty()) {
                for (VideoItem video : videos) {
                    videoPresenters.add(new MomentSyncPresenter(getProfileSource(), video));
                }
            }
        }
        return videoPresenters;
    }

    /**
     * Unlike the lists, this returns null when the moment has no images and looks again on later
     * calls; one presenter covers the whole image list.
     */
    public RemoteImagePresenter getImagePresenter() {
        if (imagePresenter == null) {
            List<PhotoItem> list = momentData.getLocation().getImages();
            if (list != null && !list.isEmpty()) {
                imagePresenter = new RemoteImagePresenter(getProfileSource(), list);
            }
        }
        return imagePresenter;
    }

    /**
     * Each JSON entry is parsed into a ConversationItem and wrapped in a ChatCell; an entry that
     * throws is logged and skipped, so the list can be shorter than the source and is never
     * rebuilt.
     */
    public List<ChatCell> getMessageList() {
        if (messages == null) {
            messages = new ArrayList<>();
            List<JSONObject> messageJsons = momentData.getLocation().getMessages();
            if (messageJsons != null && !messageJsons.isEmpty()) {
                for (JSONObject messageJson : messageJsons) {
                    try {
                        ConversationItem item = new ConversationItem(com.zenvitor.chat.message.ChatMessage.fromInfo(new Message2(messageJson)));
                        messages.add(ChatCell.createCell(item, getProfileSource(), null));
                    } catch (Exception ex) {
                        AppLogger.logThrowable(ex);
                    }
                }
            }
        }
        return messages;
    }

    @Override
    public void onLinkClicked(String link) {
        getListener();
    }

    /**
     * The comment count from view info, cast to int; getCommentCount returns the same value as a
     * long.
     */
    public int getLikeCountValue() {
        return (int) momentData.getViewInfo().getComments();
    }

    public int getPhotoCount() {
        return getMomentState().getCount();
    }

    /**
     * The record's level, which getBackgroundType and getLevel also return.
     */
    public int getLikeState() {
        return momentData.getLevel();
    }

    /**
     * True only when the geo entry for the session's language exists and is enabled; isTranslating
     * returns this.
     */
    public boolean isLiked() {
        TextFlag message = getMomentState().getGeo().getEntry(LanguageResolver.getLanguage(getProfileSource()));
        return message != null && message.isEnabled();
    }

    /**
     * Built from the record's place id through the web service's language info; while that lookup
     * gives null, the avatar stays null and is retried on each call.
     */
    public LanguageItem getAvatarImage() {
        if (avatar == null) {
            String code = momentData.getPlaceId();
            LanguageInfo language = getProfileSource().getWebService().getLanguageInfo(code);
            if (language != null) {
                avatar = LanguageItem.create(language, false, LanguageHelper.getProfileLanguage());
            }
        }
        return avatar;
    }

    public boolean isSelf() {
        return isMine();
    }

    public boolean isNotMine() {
        return !isMine();
    }

    public boolean isMine() {
        // equals is called on the author id, so a null id throws NullPointerException.
        return getMomentText().equals(getProfileSource().getCurrentUserId());
    }

    /**
     * Neither own nor banned; isNotFriend, canReply, canCopy and isChatAvailable all return this.
     */
    public boolean isStranger() {
        return !isMine() && !isBanned();
    }

    public boolean isNotFriend() {
        return isStranger();
    }

    /**
     * The moment's date as relative time, passing 1 as the second argument to
     * DateUtils2.getRelativeTime.
     */
    public String getTitle() {
        return DateUtils2.getRelativeTime(momentData.getDate(), 1);
    }

    @Override
    protected String getUserKey() {
        return getMomentText();
    }

    @Override
    protected CacheEntry createEntry(ProfileBatchLoader.OnProfileChangedListener listener, ProfileBasics value) {
        // Asks the batch loader's fetchLevel2 for the author's profile by user id, passing the
        // change listener and the previous value.
        return getProfileBinder().fetchLevel2(getUserKey(), listener, value);
    }

    /**
     * True for text made of one smile or of several smiles only.
     */
    private boolean hasOnlyEmoji() {
        return getTextKind().hasFlagsOf(ContentFlags.MULTIPLE_SMILES) || getTextKind().hasFlagsOf(ContentFlags.SINGLE_SMILE);
    }

    // Sorts the text into smile-only, mixed or empty content.
    private ContentFlags getTextKind() {
        // Computed once. Text made only of smile tags and spaces counts as smile-only, with each
        // tag taken as 7 characters: 2 tags and 1 space need a length of 2*7+1 = 15. User tags are
        // expanded to their @names (UserLinkSpanFactory) before counting. Non-blank text with no
        // smiles stays NONE.
        if (textKind == null) {
            textKind = new ContentFlags(ContentFlags.NONE);
            if (textKind.isEmpty()) {
                SpannableStringBuilder linkedText = SpanFormatter.applySpans(new SpannableStringBuilder(getSafeText()), UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(null));
                int smileCount = SpanFormatter.countMatches(linkedText, SmileSpanFactory.SMILE_TAG_PATTERN);
                if (smileCount > 0) {
                    if (smileCount * 7 + SpanFormatter.countMatches(linkedText, SmileSpanFactory.SPACE_PATTERN) == linkedText.length()) {
                        if (smileCount > 1) {
                            textKind = ContentFlags.MULTIPLE_SMILES;
                        } else {
                            textKind = ContentFlags.SINGLE_SMILE;
                        }
                    } else {
                        textKind = ContentFlags.MIXED;
                    }
                } else {
                    if (linkedText.toString().trim().isEmpty()) {
                        textKind = ContentFlags.EMPTY_TEXT;
                    }
                }
            }
        }
        return textKind;
    }

    /**
     * Hands the results to the base callback first, then starts playback on the bound row.
     */
    final ResultCallback2<MomentKey> keyCallback = new ResultCallback2<MomentKey>() {
        @Override
        public void onResults(List<MomentKey> items) {
            super.onResults(items);
            startAudio();
        }
    };

    /**
     * Editable only when the text is smile-only or blank, as sorted by getTextKind.
     */
    public boolean isEditable() {
        return hasOnlyEmoji() || getTextKind().hasFlagsOf(ContentFlags.EMPTY_TEXT);
    }

    /**
     * The position reported here is the record's content type.
     */
    public int getPosition() {
        return momentData.getContentType();
    }

    /**
     * Always false; getName below always returns the empty string.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Flag A of the geo record; isTranslationVisible reads it, and onMomentUpdated turns it on.
     */
    public boolean isNotifyOn() {
        return getMomentState().getGeo().isFlagA();
    }

    public void toggleNotify() {
        setNotify(!isNotifyOn());
    }

    /**
     * toggleNotify and setTranslationVisible both write through here.
     */
    public void setNotify(boolean enabled) {
        getMomentState().getGeo().setFlagA(enabled);
    }

    // The feed screens' names for the values above.

    public String getPostId() {
        return getMomentId();
    }

    public String getUserId() {
        return getMomentText();
    }

    public String getAuthorId() {
        return getMomentText();
    }

    /**
     * Same value as ProfileItem's version: the profile name, or the deleted-or-banned text for a
     * banned user.
     */
    public String getDisplayName() {
        return getLanguages();
    }

    public String getUserName() {
        return getLanguages();
    }

    public CountryFlagItem getNationality() {
        return getBadge();
    }

    public ProfileBasics getUserProfile() {
        return getProfileBean();
    }

    public LanguageItem getLanguageItem() {
        return getAvatarImage();
    }

    public String getDateText() {
        return getTitle();
    }

    public CharSequence getText() {
        return getFormattedText();
    }

    public CharSequence getTranslation() {
        return getFormattedCaption();
    }

    public CharSequence getTranslatedText() {
        return getFormattedCaption();
    }

    public boolean isTranslating() {
        return isLiked();
    }

    public boolean isTranslationVisible() {
        return isNotifyOn();
    }

    public void setTranslationVisible(boolean visible) {
        setNotify(visible);
    }

    public boolean isUserDeletedOrBanned() {
        return isBanned();
    }

    public boolean isOwn() {
        return isMine();
    }

    /** The moment state ("st"); only state 0 is shown. */
    public int getStatus() {
        return getPhotoCount();
    }

    /** The highlight level ("lvl") that picks the row background. */
    public int getBackgroundType() {
        return getLikeState();
    }

    public long getCommentCount() {
        return getMomentState().getViewInfo().getComments();
    }

    public Map<String,Integer> getMyLikes() {
        return getViewCounts();
    }

    public Map<String,Integer> getLikes() {
        return getLikeCounts();
    }

    /** The full text is shown (no "see more" cut). */
    public boolean isTextExpanded() {
        return getMomentState().getGeo().isFlagB();
    }

    /**
     * Only sets flag B; nothing in this class clears it again.
     */
    public void expandText() {
        getMomentState().getGeo().setFlagB(true);
    }

    public MomentRecord getRecord() {
        return getMomentState();
    }

    /** The record MomentFactory.resolveRole reads the author's role from. */
    public MomentRecord getRole() {
        return getMomentState();
    }

    public MomentRecord getOwnerType() {
        return getMomentState();
    }

    public String getServerId() {
        return getMomentId();
    }

    /**
     * getId, getObjectId and getCommentId all parse the same label through getMomentIdLong.
     */
    public long getId() {
        return getMomentIdLong();
    }

    public long getObjectId() {
        return getMomentIdLong();
    }

    public long getCommentId() {
        return getMomentIdLong();
    }

    /** Paging goes on after the id of the last moment shown. */
    public String getCursor() {
        return getMomentId();
    }

    public String getPageKey() {
        return getMomentId();
    }

    public String getUserInfo() {
        return getMomentText();
    }

    public String getAuthorName() {
        return getLanguages();
    }

    public boolean isPost() {
        return isOwnerView();
    }

    public int getObjectType() {
        return getKind();
    }

    public String getObjectData() {
        return getRawText();
    }

    public String getObjectKey() {
        return getKey();
    }

    public boolean isAuthorBlocked() {
        return isBanned();
    }

    public boolean isAuthorUnavailable() {
        return isBanned();
    }

    public boolean isUserUnavailable() {
        return isBanned();
    }

    public boolean isOwnComment() {
        return isMine();
    }

    public boolean canDelete() {
        return isSelf();
    }

    public boolean canReport() {
        return isNotMine();
    }

    public boolean canReply() {
        return isNotFriend();
    }

    public boolean isHidden() {
        return isOtherView();
    }

    public boolean isChatAvailable() {
        return isStranger();
    }

    /** State bit 2 marks a deleted moment (MomentTasks.sendFeedItem adds it). */
    public boolean isRemoved() {
        return (getStatus() & 2) != 0;
    }

    public void delete(FeedType feed) {
        onLike(feed);
    }

    public void setFeedType(FeedType feed) {
        onLike(feed);
    }

    public void unflag(FeedType feed) {
        onUnlike(feed);
    }

    public void unreport(FeedType feed) {
        onUnlike(feed);
    }

    public boolean isComment() {
        return isOtherView();
    }

    /** The reply depth ("lvl"). */
    public int getLevel() {
        return getLikeState();
    }

    /** Audio comments carry audios. */
    public boolean isAudio() {
        // Calling this builds the audio presenters if they are not built yet.
        return !getAudioList().isEmpty();
    }

    public boolean canCopy() {
        return isStranger();
    }

    public String getDebugInfo() {
        return getRawText();
    }

    /**
     * Caption expansion lives only on this item, while text expansion is stored in the geo record.
     */
    public boolean isCaptionExpanded() {
        return captionExpanded;
    }

    public void setCaptionExpanded(boolean expanded) {
        captionExpanded = expanded;
    }

}
