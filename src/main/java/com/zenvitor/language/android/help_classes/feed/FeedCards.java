/*
 * Holds the fixed catalogue of feed cards for each content type and media type, plus tables of
 * difficulty display data and filter label string ids. Every table is a static map filled lazily.
 * getCards builds a SparseArray for a content and media pair on its first request and returns that
 * same array afterwards. getDifficultyInfos and getCategoryLabels fill their maps the first time
 * they find them empty. Callers receive the live maps, arrays and cards, so changes they make
 * persist for later callers. Two FeatureFlags checks decide whether the feed and the All filter
 * apply.
 */
package com.zenvitor.language.android.help_classes.feed;

import android.util.SparseArray;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.moment.FeedFilter;

import java.util.HashMap;
import java.util.Map;

public class FeedCards {
    /**
     * Outer keys are the two ContentType constants, registered in the static block. Each inner map
     * starts empty and gains one SparseArray per MediaType as getCards asks for it.
     */
    private static Map<ContentType, HashMap<MediaType, SparseArray<FeedCard>>> cardCache;
    private static Map<Difficulty, DifficultyInfo> difficultyInfos;
    private static Map<FeedFilter, Integer> categoryLabels;

    static {
        cardCache = new HashMap<>();
        // getCards dereferences cardCache.get(contentType) without a null check, so both constants
        // need an inner map here. These two entries cover every ContentType constant.
        cardCache.put(ContentType.Exercise, new HashMap<MediaType, SparseArray<FeedCard>>());
        cardCache.put(ContentType.Question, new HashMap<MediaType, SparseArray<FeedCard>>());

        difficultyInfos = new HashMap<>();
        categoryLabels = new HashMap<>();
    }

    public static boolean isAllVisible(FeedFilter filter) {
        // Any filter other than All returns false without consulting FeatureFlags, because &&
        // short-circuits.
        return filter == FeedFilter.All && FeatureFlags.hasFlag32768();
    }

    /**
     * Delegates on every call and stores nothing, so the result follows FeatureFlags directly.
     */
    public static boolean isFeedEnabled() {
        return FeatureFlags.hasFlag16384();
    }

    public static Map<Difficulty, DifficultyInfo> getDifficultyInfos() {
        // The emptiness check is the only guard, so the four entries are added once. A caller that
        // clears the returned map causes them to be rebuilt on the next call. Every Difficulty
        // constant gets an entry, so get returns non-null for any non-null key.
        if (difficultyInfos.isEmpty()) {
            difficultyInfos.put(Difficulty.All, new DifficultyInfo(
                    Difficulty.All,
                    R.drawable.ic_feed_difficulty_all,
                    R.color.media_amethyst,
                    R.string.all_levels
            ));

            difficultyInfos.put(Difficulty.Beginner, new DifficultyInfo(
                    Difficulty.Beginner,
                    R.drawable.ic_feed_difficulty_beginner,
                    R.color.media_mantis,
                    R.string.beginner
            ));

            difficultyInfos.put(Difficulty.Intermediate, new DifficultyInfo(
                    Difficulty.Intermediate,
                    R.drawable.ic_feed_difficulty_intermediate,
                    R.color.media_malibu,
                    R.string.intermediate
            ));

            difficultyInfos.put(Difficulty.Advanced, new DifficultyInfo(
                    Difficulty.Advanced,
                    R.drawable.ic_feed_difficulty_advanced,
                    R.color.media_bittersweet,
                    R.string.advanced
            ));
        }
        return difficultyInfos;
    }

    public static Map<FeedFilter, Integer> getCategoryLabels() {
        // Fills the four filter labels on the first call. A FeedFilter outside these four has no
        // entry, and get returns null for it.
        if (categoryLabels.isEmpty()) {
            categoryLabels.put(FeedFilter.All, R.string.all);
            categoryLabels.put(FeedFilter.Popular, R.string.popular);
            categoryLabels.put(FeedFilter.Followed, R.string.followed);
            categoryLabels.put(FeedFilter.Me, R.string.me);
        }
        return categoryLabels;
    }

    public static SparseArray<FeedCard> getCards(ContentType contentType, MediaType mediaType) {
        // A null contentType makes the outer get return null, and this line then throws
        // NullPointerException. The inner HashMap accepts a null mediaType and returns null for
        // it, so that case goes on to buildCards.
        SparseArray<FeedCard> cards = cardCache.get(contentType).get(mediaType);
        if (cards == null) {
            HashMap<MediaType, SparseArray<FeedCard>> mediaTypes = cardCache.get(contentType);
            // The built array is stored before it is returned, so later calls for the same pair
            // skip building and receive the same instance, cards included. For example, the first
            // getCards(Exercise, Audio) builds six cards, and every later call returns that array.
            cards = buildCards(contentType, mediaType);
            mediaTypes.put(mediaType, cards);
        }

        return cards;
    }

    private static SparseArray<FeedCard> buildCards(ContentType contentType, MediaType mediaType) {
        SparseArray<FeedCard> cards = new SparseArray<>();
        // Switching on a null mediaType throws NullPointerException. Each of the three MediaType
        // constants has a case, and each add method covers both content types, so the result is
        // never empty.
        switch (mediaType) {
            case Audio:
                cards = addAudioCards(cards, contentType);
                break;
            case Text:
                cards = addTextCards(cards, contentType);
                break;
            case Image:
                cards = addImageCards(cards, contentType);
                break;
        }
        return cards;
    }

    /**
     * Like the other two add methods, fills the given array in place and returns it. Each card is
     * stored under a key equal to its id, counting up from 1.
     */
    private static SparseArray<FeedCard> addAudioCards(SparseArray<FeedCard> cards, ContentType type) {
        switch (type) {
            case Exercise:
                // Each call in a chain sets its own fields, so their order does not change the
                // result.
                cards.put(1, new FeedCard(1, type, MediaType.Audio)
                        .withFlags(1)
                        .withDetail(R.string.ex_a_h1)
                        .withHeading(R.string.ex_a_d1)
                        .withPreview(R.string.ex_a_dp1)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_monte_carlo)
                        .withAutoplay(true));
                cards.put(2, new FeedCard(2, type, MediaType.Audio)
                        .withFlags(2)
                        .withDetail(R.string.ex_a_h2)
                        .withHeading(R.string.ex_a_d2)
                        .withPreview(R.string.ex_a_dp2)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_atomic_tangerine)
                        .withVariant(1)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Audio)
                        .withFlags(4)
                        .withDetail(R.string.ex_a_h3)
                        .withHeading(R.string.ex_a_d3)
                        .withPreview(R.string.ex_a_dp3)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_amethyst)
                        .withVariant(1)
                        .withAutoplay(true));
                cards.put(4, new FeedCard(4, type, MediaType.Audio)
                        .withFlags(4)
                        .withDetail(R.string.ex_a_h4)
                        .withHeading(R.string.ex_a_d4)
                        .withPreview(R.string.ex_a_dp4)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_malibu)
                        .withVariant(1));
                // The only audio exercise card built with explicit arguments: detail, preview and
                // heading each get argument 1, and autoplay stays off.
                cards.put(5, new FeedCard(5, type, MediaType.Audio)
                        .withFlags(1)
                        .setDetail(R.string.ex_a_h5, 1)
                        .setPreview(R.string.ex_a_dp5, 1)
                        .setHeading(R.string.ex_a_d5, 1)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_mantis)
                        .withVariant(1));
                // Every group ends with a card like this one: the shared other string as detail,
                // flags 7, the froly color and no autoplay. Here it takes id 6, after five
                // specific audio exercise cards.
                cards.put(6, new FeedCard(6, type, MediaType.Audio)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.ex_a_d6)
                        .withPreview(R.string.ex_a_dp6)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_froly));
                break;
            case Question:
                cards.put(1, new FeedCard(1, type, MediaType.Audio)
                        .withFlags(7)
                        .withDetail(R.string.q_a_h1)
                        .withHeading(R.string.q_a_d1)
                        .withPreview(R.string.q_a_dp1)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_atomic_tangerine)
                        .withAutoplay(true));
                cards.put(2, new FeedCard(2, type, MediaType.Audio)
                        .withFlags(7)
                        .withDetail(R.string.q_a_h2)
                        .withHeading(R.string.q_a_d2)
                        .withPreview(R.string.q_a_dp2)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_bittersweet)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Audio)
                        .withFlags(4)
                        .withDetail(R.string.q_a_h3)
                        .withHeading(R.string.q_a_d3)
                        .withPreview(R.string.q_a_dp3)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_malibu)
                        .withAutoplay(true));
                cards.put(4, new FeedCard(4, type, MediaType.Audio)
                        .withFlags(2)
                        .withDetail(R.string.q_a_h4)
                        .withHeading(R.string.q_a_d4)
                        .withPreview(R.string.q_a_dp4)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_mantis)
                        .withAutoplay(true));
                // Audio questions hold five cards, ids 1 to 5, with this catch-all card last. Ids
                // 1, 2 and 5 carry flags 7.
                cards.put(5, new FeedCard(5, type, MediaType.Audio)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.q_a_d5)
                        .withPreview(R.string.q_a_dp5)
                        .setTitle(R.drawable.ic_create_label_audio, R.color.media_froly));
                break;
        }
        return cards;
    }

    /**
     * Image groups are shorter, with four cards per content type, and each ends with the catch-all
     * card at id 4.
     */
    private static SparseArray<FeedCard> addImageCards(SparseArray<FeedCard> cards, ContentType type) {
        switch (type) {
            case Exercise:
                cards.put(1, new FeedCard(1, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.ex_i_h1)
                        .withHeading(R.string.ex_i_d1)
                        .withPreview(R.string.ex_i_dp1)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_mantis)
                        .withVariant(1)
                        .withAutoplay(true));
                // Cards 2 and 3 give heading and preview argument 2, while detail stays 0. Audio
                // and text cards use argument 1 instead.
                cards.put(2, new FeedCard(2, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.ex_i_h2)
                        .setHeading(R.string.ex_i_d2, 2)
                        .setPreview(R.string.ex_i_dp2, 2)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_atomic_tangerine)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.ex_i_h3)
                        .setHeading(R.string.ex_i_d3, 2)
                        .setPreview(R.string.ex_i_dp3, 2)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_amethyst)
                        .withAutoplay(true));
                cards.put(4, new FeedCard(4, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.ex_i_d4)
                        .withPreview(R.string.ex_i_dp4)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_froly));
                break;
            case Question:
                // Image questions use flags 1, 4, 7 and 7 for ids 1 to 4.
                cards.put(1, new FeedCard(1, type, MediaType.Image)
                        .withFlags(1)
                        .withDetail(R.string.q_i_h1)
                        .withHeading(R.string.q_i_d1)
                        .withPreview(R.string.q_i_dp1)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_atomic_tangerine)
                        .withAutoplay(true));
                cards.put(2, new FeedCard(2, type, MediaType.Image)
                        .withFlags(4)
                        .withDetail(R.string.q_i_h2)
                        .withHeading(R.string.q_i_d2)
                        .withPreview(R.string.q_i_dp2)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_malibu)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.q_i_h3)
                        .withHeading(R.string.q_i_d3)
                        .withPreview(R.string.q_i_dp3)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_mantis)
                        .withAutoplay(true));
                cards.put(4, new FeedCard(4, type, MediaType.Image)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.q_i_d4)
                        .withPreview(R.string.q_i_dp4)
                        .setTitle(R.drawable.ic_create_label_image, R.color.media_froly));
                break;
        }
        return cards;
    }

    /**
     * Text groups are the largest, with seven exercise cards and six question cards.
     */
    private static SparseArray<FeedCard> addTextCards(SparseArray<FeedCard> cards, ContentType type) {
        switch (type) {
            case Exercise:
                cards.put(1, new FeedCard(1, type, MediaType.Text)
                        .withFlags(1)
                        .withDetail(R.string.ex_t_h1)
                        .withHeading(R.string.ex_t_d1)
                        .withPreview(R.string.ex_t_dp1)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_atomic_tangerine)
                        .withAutoplay(true));
                cards.put(2, new FeedCard(2, type, MediaType.Text)
                        .withFlags(2)
                        .withDetail(R.string.ex_t_h2)
                        .withHeading(R.string.ex_t_d2)
                        .withPreview(R.string.ex_t_dp2)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_bittersweet)
                        .withVariant(1)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Text)
                        .withFlags(4)
                        .withDetail(R.string.ex_t_h3)
                        .withHeading(R.string.ex_t_d3)
                        .withPreview(R.string.ex_t_dp3)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_amethyst)
                        .withVariant(1)
                        .withAutoplay(true));
                cards.put(4, new FeedCard(4, type, MediaType.Text)
                        .withFlags(2)
                        .withDetail(R.string.ex_t_h4)
                        .withHeading(R.string.ex_t_d4)
                        .withPreview(R.string.ex_t_dp4)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_monte_carlo)
                        .withVariant(1)
                        .withAutoplay(true));
                cards.put(5, new FeedCard(5, type, MediaType.Text)
                        .withFlags(4)
                        .withDetail(R.string.ex_t_h5)
                        .withHeading(R.string.ex_t_d5)
                        .withPreview(R.string.ex_t_dp5)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_malibu)
                        .withVariant(1));
                // Gives argument 1 to detail, heading and preview. Cards 5, 6 and 7 in this group
                // have no autoplay.
                cards.put(6, new FeedCard(6, type, MediaType.Text)
                        .withFlags(2)
                        .setDetail(R.string.ex_t_h6, 1)
                        .setHeading(R.string.ex_t_d6, 1)
                        .setPreview(R.string.ex_t_dp6, 1)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_mantis)
                        .withVariant(1));
                cards.put(7, new FeedCard(7, type, MediaType.Text)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.ex_t_d7)
                        .withPreview(R.string.ex_t_dp7)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_froly));
                break;
            case Question:
                cards.put(1, new FeedCard(1, type, MediaType.Text)
                        .withFlags(7)
                        .withDetail(R.string.q_t_h1)
                        .withHeading(R.string.q_t_d1)
                        .withPreview(R.string.q_t_dp1)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_bittersweet)
                        .withAutoplay(true));
                cards.put(2, new FeedCard(2, type, MediaType.Text)
                        .withFlags(4)
                        .withDetail(R.string.q_t_h2)
                        .withHeading(R.string.q_t_d2)
                        .withPreview(R.string.q_t_dp2)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_malibu)
                        .withAutoplay(true));
                cards.put(3, new FeedCard(3, type, MediaType.Text)
                        .withFlags(1)
                        .withDetail(R.string.q_t_h3)
                        .withHeading(R.string.q_t_d3)
                        .withPreview(R.string.q_t_dp3)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_atomic_tangerine)
                        .withAutoplay(true));
                // Only heading and preview get argument 1 here, and detail stays 0. This card has
                // no autoplay, like the catch-all card 6.
                cards.put(4, new FeedCard(4, type, MediaType.Text)
                        .withFlags(7)
                        .withDetail(R.string.q_t_h4)
                        .setHeading(R.string.q_t_d4, 1)
                        .setPreview(R.string.q_t_dp4, 1)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_mantis));
                // Calls withPreview before withHeading, the reverse of the other cards. The result
                // is the same because each call sets separate fields.
                cards.put(5, new FeedCard(5, type, MediaType.Text)
                        .withFlags(7)
                        .withDetail(R.string.q_t_h5)
                        .withPreview(R.string.q_t_dp5)
                        .withHeading(R.string.q_t_d5)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_amethyst)
                        .withAutoplay(true));
                // Catch-all text question card at id 6. Ids in every group start at 1 with no
                // gaps, so SparseArray size() equals the group's highest id.
                cards.put(6, new FeedCard(6, type, MediaType.Text)
                        .withFlags(7)
                        .withDetail(R.string.other)
                        .withHeading(R.string.q_t_d6)
                        .withPreview(R.string.q_t_dp6)
                        .setTitle(R.drawable.ic_create_label_text, R.color.media_froly));
                break;
        }
        return cards;
    }
}
