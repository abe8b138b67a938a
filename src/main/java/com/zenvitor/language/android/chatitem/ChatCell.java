/*
 * Base for every chat cell. It holds whether the message is own, the profile session and the chat
 * host, and offers helpers that read the language, locale, icon URLs, and the host's selection and
 * action handler. createCell is the factory: it maps a conversation owner's rank flags to a
 * concrete cell type and then attaches the conversation with setChatSession. Subclasses supply the
 * layout, the type and the conversation storage.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.services.ConnectionInfo;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

public abstract class ChatCell implements ChatMessage {
    private final ProfileSession profileSession;
    private boolean isOwn;
    private final ChatBaseHost chatSession;

    protected ChatCell(boolean isOwn, ProfileSession pSession, ChatBaseHost chatSession) {
        this.profileSession = pSession;
        this.isOwn = isOwn;
        this.chatSession = chatSession;
    }

    @Override
    public boolean isOwn() {
        return isOwn;
    }

    public ProfileSession getProfileSession() {
        return profileSession;
    }

    public boolean hasSession() {
        return chatSession != null;
    }

    public boolean hasSessionData() {
        return hasSession() && chatSession.getSelection() != null;
    }

    public ChatBaseHost getSession() {
        return chatSession;
    }

    private ConnectionInfo getSessionData() {
        // Null when there is no host or the host has no selection.
        return hasSession() && hasSessionData() ? getSession().getSelection() : null;
    }

    public static ChatCell createCell(ConversationItem conversation, ProfileSession pSession, ChatBaseHost chatSession) {
        ChatEntry ce = conversation.getOwner();
        ChatCell item;
        // An invalid flag set gives an UndisplayableMessage. Otherwise the tests run in order and
        // the first match wins, so the combined text flags are checked before the plainer ones and
        // FLAGS_1_2 before FLAG_2. A valid rank that matches none of the tests becomes a
        // TextItem2.
        Flags flags = new Flags(ce.getRank());
        if (flags.isValid()) {
            // Every cell receives the entry's isSending value as its own-message flag.
            if (flags.includes(Flags.FLAGS_16_1_2_4096) ||
                    flags.includes(Flags.FLAGS_16_1_4096))
                item = new PlainTextCell(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAGS_16_1_2) ||
                    flags.includes(Flags.FLAGS_16_1))
                item = new TranslatableTextCell(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAGS_1_2))
                item = new AssemblyCell(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_2))
                item = new AudioCell<>(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_4))
                item = new PictureMessageItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_1048576))
                item = new VideoMessage(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_524288))
                item = new AdvertisementCell(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_16384))
                item = new GameInviteChatItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_32768))
                item = new GameInfoChatItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_8192))
                item = new SystemBlockNoticeCell(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_131072))
                item = new StickerItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_262144))
                item = new CallChatItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_4194304))
                item = new LessonInviteItem(ce.isSending(), pSession, chatSession);
            else if (flags.includes(Flags.FLAG_8388608))
                item = new WalletMessage(ce.isSending(), pSession, chatSession);
            else
                item = new TextItem2(ce.isSending(), pSession, chatSession);

        } else
            item = new UndisplayableMessage(ce.isSending(), pSession, chatSession);
        // Each created cell, the undisplayable one included, gets the conversation here before it
        // is returned.
        item.setChatSession(conversation);
        return item;
    }

    public static RemovedMessagesGroup createBlankItem(ProfileSession pSession, int id) {
        return new RemovedMessagesGroup(pSession, id);
    }

    protected VerificationStatus getSessionType() {
        // Without a host selection the type is VerificationStatus.None.
        return this.hasSessionData() ? this.getSessionData().getRoute() : VerificationStatus.None;
    }

    protected String getLocalizedText(String langTag) {
        // Returns an icon URL for the language, not text. It takes the 2x icon, and uses the 1x
        // icon instead when the 2x one is empty or the device is not high density, provided a 1x
        // icon exists. For example, a low-density device with both icons gets the 1x URL, and an
        // unknown language gives an empty string.
        LanguageInfo info = getTextSource().getLanguageInfo(langTag);
        String url = "";

        if (info != null) {
            url = info.getIconUrl2x();
            if ((StringUtils.isEmpty(url) || AppInfo.DeviceInfo.isHighDensity() == false) && !StringUtils.isEmpty(info.getIconUrl()))
                url = info.getIconUrl();
        }

        return url;
    }

    protected String getProfileLanguage() {
        // The profile session must also be a ProfileContext, or the cast throws
        // ClassCastException.
        return LanguageHelper.resolveLanguage((ProfileContext) getProfileSession());
    }

    protected DataRepository getTextSource() {
        return getProfileSession().getDataRepository();
    }

    protected String getLanguageTag() {
        // Falls back to "en" when the profile details or their locale record are missing.
        ProfileDetails details = getProfileSession().getProfileDetails();
        if (details != null) {
            LocaleRecord locale = details.getLocaleRecord();
            if (locale != null)
                return locale.getLocale();
        }
        return "en";
    }

    protected ChatActionHandler getAudioPlayer() {
        // Null without a host, so callers check the result before use.
        return hasSession() ? getSession().getFilter() : null;
    }

    protected String getUserName() {
        return getProfileSession().getProfileDetails().getUserName();
    }

    @Override
    public boolean isMessage() {
        return true;
    }

    @Override
    public abstract ChatCellLayout getCellLayout();

    @Override
    public abstract int getType();

    /**
     * createCell calls this once on each new cell before returning it.
     */
    public abstract void setChatSession(ConversationItem conversation);

    public abstract ConversationItem getChatSession();
}
