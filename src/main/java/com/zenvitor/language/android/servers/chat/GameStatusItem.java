/*
 * A chat-list item for a game chat that builds its title, subtitle and language lines from the
 * game messages and profile it reads. Every text is computed on first request and cached in a
 * field until resetCache clears all of them together. getGameStatus picks the title and, in most
 * branches, sets the status that getGameState returns. getDetailText builds a spannable subtitle
 * with flag icons for the invite's rounds. Player language phrases come from the profile's sorted,
 * de-duplicated language lists.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EntityMap;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.List;

public class GameStatusItem extends BaseChatItem implements ChatService {

    //region Members
    private ChatMessage pendingGame;
    private ChatMessage challengeGame;
    private ChatMessage activeGame;
    private ChatMessage secondGame;
    private ChatMessage waitingInvite;
    private List<LocaleRecord> playersA;
    private List<LocaleRecord> playersB;
    private ChatItemGroup.ChatStatus status;
    private CharSequence cachedTitle;
    private CharSequence cachedSubtitle;
    //endregion

    public ChatItemGroup.ChatStatus getGameState() {
        // Status is only set as a side effect of getGameStatus; branches that leave it unset, such
        // as the unblock text or a waiting invite with a profile, end up reported as None.
        if (status == null) {
            getGameStatus();
            if (status == null)
                status = ChatItemGroup.ChatStatus.None;
        }
        return status;
    }

    @Override
    public String getPrimaryPhrase() {
        ProfileDetails profile = getDetails();
        // Built once: languages sorted by priority, duplicates removed, formatted as names, joined
        // by spaces through the upper-case converter, then trimmed.
        if (cachedPrimaryPhrase == null) {
            // The sorted language list is kept until the next resetCache.
            if (playersA == null)
                playersA = ProfileHelper.sortByPriority(profile.getPrimaryLanguages());
            List<LocaleRecord> locations = LanguageHelper.removeDuplicates(playersA);
            List<String> places = ProfileHelper.formatLocationNames(getOwnerProfile(), locations);
            cachedPrimaryPhrase = StringUtils.join(places, ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return cachedPrimaryPhrase;
    }

    @Override
    public String getSecondaryPhrase() {
        ProfileDetails profile = getDetails();
        if (cachedSecondaryPhrase == null) {
            // Same steps as the primary phrase, using the secondary languages and their own cached
            // list.
            if (playersB == null)
                playersB = ProfileHelper.sortByPriority(profile.getSecondaryLanguages());
            List<LocaleRecord> locations = LanguageHelper.removeDuplicates(playersB);
            List<String> places = ProfileHelper.formatLocationNames(getOwnerProfile(), locations);
            cachedSecondaryPhrase = StringUtils.join(places, ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return cachedSecondaryPhrase;
    }

    @Override
    protected synchronized void resetCache() {
        // Clears every cached text, the status and both sorted lists, so the next calls rebuild
        // them from current data.
        super.resetCache();
        cachedSecondaryPhrase = null;
        cachedPrimaryPhrase = null;
        cachedTitle = null;
        cachedSubtitle = null;
        status = null;
        playersA = null;
        playersB = null;
    }

    public CharSequence getGameStatus() {
        if (cachedTitle == null) {
            String title = "";
            try {
                // Unblock case: rank UNBLOCK, order 2, size 2 and not sending gives the coloured
                // unblock text and leaves status unset.
                if (chatSession != null && (chatSession.getRank() == Flags.UNBLOCK && (chatSession.getOrder() == 2 && (chatSession.getSize() == 2 && !chatSession.isSending())))) {
                    title = wrapColor(ProgramAccess.getStringById(R.string.unblock_feature_user_no_longer_ignored));
                } else {
                    final ChatRoom room = getChatInfo();
                    // Enters when the ordinal is 0 or differs from the room's read count, and
                    // either the count is not positive or the ordinal reaches the unread count;
                    // for example, ordinal 0 with count 0 always enters.
                    if (chatSession != null && ((chatSession.getOrdinal() == 0 || chatSession.getOrdinal() != room.getReadCount())
                            && (chatSession.getCount() <= 0 || chatSession.getOrdinal() >= room.getUnreadCount()))) {
                        // A pending game takes precedence over every other game message and gives
                        // the coloured no-game text.
                        if (pendingGame != null) {
                            title = wrapColor(ProgramAccess.getStringById(R.string.no_active_game));
                        } else {
                            ProfileDetails context = getOwnerProfile().getCurrentProfile();
                            if (activeGame != null) {
                                PhraseBookItem item = activeGame.getAttachment(false);
                                if (challengeGame != null) {
                                    PhraseBookItem item1 = challengeGame.getAttachment(false);
                                    // Only when both messages are for the same round number does
                                    // the challenge's unread id decide between the active text and
                                    // the pal-has-answered text.
                                    if (item1.getQueNum() == item.getQueNum()) {
                                        if (context != null) {
                                            if (challengeGame.getUnread() == context.getId()) {
                                                title = buildActiveText(item);
                                                status = ChatItemGroup.ChatStatus.Active;
                                            } else {
                                                title = String.format(ProgramAccess.getStringById(R.string.round_mask_pal_has_answered), String.valueOf(item.getQueNum()));
                                                status = ChatItemGroup.ChatStatus.ActiveWaitYou;
                                            }
                                        } else {
                                            title = ProgramAccess.getStringById(R.string.enter_to_see_game);
                                            status = ChatItemGroup.ChatStatus.Active;
                                        }
                                    } else {
                                        title = buildActiveText(item);
                                        status = ChatItemGroup.ChatStatus.Active;
                                    }
                                } else {
                                    title = buildActiveText(item);
                                    status = ChatItemGroup.ChatStatus.Active;
                                }
                            } else if (waitingInvite != null) {
                                // With a profile, this branch leaves status unset, so getGameState
                                // reports None.
                                if (context != null) {
                                    if (waitingInvite.getUnread() == context.getId())
                                        title = ProgramAccess.getStringById(R.string.waiting_pal_accept_invite);
                                    else
                                        title = ProgramAccess.getStringById(R.string.waiting_you_accept_invite);
                                } else {
                                    title = ProgramAccess.getStringById(R.string.enter_to_see_game);
                                    status = ChatItemGroup.ChatStatus.Active;
                                }
                            } else
                                title = ProgramAccess.getStringById(R.string.no_active_game);
                        }
                    } else {
                        // Fallback text: there is something to see when the room has unread
                        // messages and its read count differs; both outcomes are wrapped in the
                        // colour tag.
                        if (room.getUnreadCount() > 0 && room.getReadCount() != room.getUnreadCount()) {
                            title = ProgramAccess.getStringById(R.string.enter_to_see_game);
                            status = ChatItemGroup.ChatStatus.Active;
                        } else
                            title = ProgramAccess.getStringById(R.string.no_active_game);
                        title = wrapColor(title);
                    }
                }
            } catch (Exception ex) {
                // The title built so far, possibly empty, is still cached below, so a failure is
                // not retried until resetCache.
                AppLogger.logThrowable(ex);
            }
            cachedTitle = toSpannable(title);
        }
        return cachedTitle;
    }

    private String buildActiveText(PhraseBookItem item) {
        String playerPhrase = "";
        // Looks up the current profile's phrase in the round's per-user map, renders it first in
        // the opponent's language, then in the profile's primary locale or the resolved app
        // language; it stays empty without a profile or phrase.
        EntityMap playerIds = new EntityMap(item.getPhrsByUsers());
        ProfileDetails profile = getOwnerProfile().getCurrentProfile();
        if (profile != null) {
            PhraseItem phrase = playerIds.getEntity(profile.getKey());
            if (phrase != null) {
                String opponentLang = getOpponentName();
                if (!TextUtils.isEmpty(opponentLang))
                    playerPhrase = phrase.renderFor(opponentLang);
                if (TextUtils.isEmpty(playerPhrase)) {
                    LocaleRecord locale = profile.getPrimaryLocale();
                    String lang = locale == null ? LanguageHelper.resolveLanguage((ProfileContext) getOwnerProfile()) : locale.getLocale();
                    playerPhrase = phrase.renderFor(lang);
                }
            }
        }
        // Formats the round number and the rendered phrase into the round text.
        return String.format(ProgramAccess.getStringById(R.string.nf_round_mask), String.valueOf(item.getQueNum()), playerPhrase);
    }

    private String getOpponentName() {
        try {
            // Returns the user language of the invite, or else of the second game, whose unread id
            // equals the current profile id; no match or any exception gives null.
            ProfileDetails profile = getOwnerProfile().getCurrentProfile();
            if (profile != null) {
                if (waitingInvite != null && waitingInvite.getUnread() == profile.getId()) {
                    PhraseBookItem item = waitingInvite.getAttachment(false);
                    return item.getUserLang();
                }
                if (secondGame != null && secondGame.getUnread() == profile.getId()) {
                    PhraseBookItem item = secondGame.getAttachment(false);
                    return item.getUserLang();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public CharSequence getDetailText() {
        if (cachedSubtitle == null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // A subtitle is built only when there is no pending game and an invite exists;
            // otherwise the empty builder is cached.
            if (pendingGame == null) {
                if (waitingInvite != null) {
                    PhraseBookItem round1 = waitingInvite.getAttachment(false);
                    LocalizedText title1 = round1.getCatName();
                    ProfileDetails profile = getOwnerProfile().getCurrentProfile();
                    LocaleRecord locale = profile != null ? profile.getPrimaryLocale() : null;
                    // The category name uses the primary locale; without a profile or locale it is
                    // fetched again with the resolved app language, and an empty result falls back
                    // to the default text.
                    String team = locale != null ? title1.getText(locale.getLocale()) : null;
                    if (profile == null || profile.getPrimaryLocale() == null) {
                        try {
                            String lang = LanguageHelper.resolveLanguage((ProfileContext) getOwnerProfile());
                            team = title1.getText(lang);
                        } catch (Exception ex) {
                            AppLogger.logThrowable(ex);
                        }
                    }
                    builder.append(String.format("%s %s:", TextUtils.isEmpty(team) ? title1.getDefaultText() : team, ProgramAccess.getStringById(R.string.game)));
                    appendRoundInfo(builder, round1);
                    // The second game's round is appended after a "vs" word only when that message
                    // is present.
                    if (secondGame != null) {
                        PhraseBookItem round2 = secondGame.getAttachment(false);
                        builder.append(String.format(" %s", ProgramAccess.getStringById(R.string.vs)));
                        appendRoundInfo(builder, round2);
                    }
                    ChatEnums.Difficulty dif = ChatEnums.Difficulty.fromValue(round1.getPhraseStyle());
                    // Only EASY, MEDIUM and HARD add a suffix; any other difficulty adds nothing.
                    switch (dif) {
                        case EASY:
                            builder.append(String.format(" (%s)", ProgramAccess.getStringById(R.string.easy)));
                            break;
                        case MEDIUM:
                            builder.append(String.format(" (%s)", ProgramAccess.getStringById(R.string.medium)));
                            break;
                        case HARD:
                            builder.append(String.format(" (%s)", ProgramAccess.getStringById(R.string.hard)));
                            break;
                    }
                }
            }
            cachedSubtitle = builder;
        }
        return cachedSubtitle;
    }

    private void appendRoundInfo(SpannableStringBuilder builder, PhraseBookItem round) {
        builder.append("  ");
        // The span covers the second of the two spaces just appended (startPos - 1 to startPos),
        // so the flag icon replaces that space.
        int startPos = builder.length();
        int targetId = R.drawable.ic_flag_bot_big;
        String language = getRoundTeamName(round);
        String html = language;
        // The span gets the icon URL from getRoundTeamName as its text, not a language name.
        builder.setSpan(new FlagImageSpan(html, targetId, getImageProvider())
                .setIconResId(R.drawable.ic_chat_translation_transparent), startPos - 1, startPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private String getRoundTeamName(PhraseBookItem item) {
        String team = "";
        String pbLocale = item.getPbLocale();
        LanguageInfo info = getOwnerProfile().getLanguages().getLanguageInfo(pbLocale);
        if (info != null) {
            // The 2x icon URL is kept only on tablets and when non-empty; otherwise the plain one
            // is used, and an unknown locale gives an empty string.
            team = info.getIconUrl2x();
            if (StringUtils.isEmpty((CharSequence) team) || !AppInfo.DeviceInfo.isTablet())
                team = info.getIconUrl();
        }
        return team;
    }

    private String wrapColor(String value) {
        // Wraps the text in the c5 colour tag pair read by the list item's spannable conversion.
        return String.format("<c5>%s</c>", value);
    }
}
