/*
 * Models one feed card with a fixed id, content type and media type, plus resource ids and integer
 * arguments for its detail, heading and preview strings. Chained with and set methods return this,
 * so FeedCards can build each card in a single expression. Strings are resolved through
 * ProgramAccess only when a getter runs. Explicit title and detail text, set later, take
 * precedence over those resource strings in the display getters. Instances are mutable and are
 * shared through the FeedCards cache.
 */
package com.zenvitor.language.android.help_classes.feed;

import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FeedCard {
    private final int id;
    private final ContentType contentType;
    private final MediaType mediaType;

    private int titleArg;
    private int previewArg;
    private int headingArg;
    private int detailArg;
    private boolean autoplay;
    private int flags;
    /**
     * Starts at 0 and changes only through withVariant. FeedCards sets it to 1 on some cards.
     */
    private int variant = 0;
    private int titleRes;
    private int detailRes;
    private int headingRes;
    private int previewRes;
    private CharSequence titleText;
    private CharSequence detailText;

    FeedCard(int id, ContentType contentType, MediaType mediaType) {
        this.id = id;
        this.contentType = contentType;
        this.mediaType = mediaType;
    }

    public int getDetailArg() {
        return detailArg;
    }

    public int getHeadingArg() {
        return headingArg;
    }

    public int getPreviewArg() {
        return previewArg;
    }

    public int getId() {
        return id;
    }

    public int getTitleArg() {
        return titleArg;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public FeedCard withAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
        return this;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * In FeedCards every call passes a drawable id as title and a color resource id as titleArg.
     */
    FeedCard setTitle(int title, int titleArg) {
        this.titleRes = title;
        this.titleArg = titleArg;
        return this;
    }

    public String getPreview() {
        return ProgramAccess.getString(previewRes);
    }

    /**
     * The with forms set the argument to 0. The package-private set forms take an explicit
     * argument, which FeedCards sets to 1 or 2 on a few cards.
     */
    public FeedCard withPreview(int preview) {
        return setPreview(preview, 0);
    }

    FeedCard setPreview(int preview, int previewArg) {
        this.previewRes = preview;
        this.previewArg = previewArg;
        return this;
    }

    public String getDetail() {
        return ProgramAccess.getString(detailRes);
    }

    FeedCard withDetail(int detail) {
        return setDetail(detail, 0);
    }

    FeedCard setDetail(int detail, int detailArg) {
        this.detailRes = detail;
        this.detailArg = detailArg;
        return this;
    }

    public String getHeading() {
        return ProgramAccess.getString(headingRes);
    }

    public FeedCard withHeading(int heading) {
        return setHeading(heading, 0);
    }

    FeedCard setHeading(int heading, int headingArg) {
        this.headingRes = heading;
        this.headingArg = headingArg;
        return this;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    // Explicit text wins over the resource-based fallback.
    public CharSequence getDisplayTitle() {
        // The fallback is the detail string, not titleRes. Setting titleText back to null restores
        // the fallback.
        return getTitleText() != null ? getTitleText() : getDetail();
    }

    /**
     * Falls back to the heading string whenever detailText is null.
     */
    public CharSequence getDisplayDetail() {
        return getDetailText() != null ? getDetailText() : getHeading();
    }

    /**
     * Stored as given. FeedCards uses 1, 2, 4 and 7, and 7 is 1|2|4, so it has all three bits set.
     */
    FeedCard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    FeedCard withVariant(int variant) {
        this.variant = variant;
        return this;
    }
}
