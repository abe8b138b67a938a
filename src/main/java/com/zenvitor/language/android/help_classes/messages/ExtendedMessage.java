/*
 * Text message that also serves as a mail-style item, with chainable setters that fill each field
 * after construction. The interface getters read fields with different names: the sender comes
 * from label, the subject from hint, the body from tagline and the recipient from caption, while
 * the preview and footer come from the two subtitles. setPayload attaches a FileAttachment that
 * becomes the parent item and marks the message pinned.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.FileItem;
import com.zenvitor.chat.callbacks.items.MailItem;

public class ExtendedMessage extends StringMessage implements MailItem {

    private String label;

    private String hint;

    private String tagline;

    private String caption;

    private FileAttachment payload;

    private String subtitleA;

    private String subtitleB;

    private String iconUrl;

    private String iconUrl2x;

    /**
     * Both texts go to StringMessage, and every other field starts null.
     */
    public  ExtendedMessage(String msgId, String text) {
        super(msgId, text);
    }

    @Override
    public String getSender() {
        return label;
    }

    public ExtendedMessage setLabel(String text){
        label = text;
        return this;
    }

    @Override
    public String getSubject() {
        return hint;
    }

    public ExtendedMessage setHint(String text){
        hint = text;
        return this;
    }

    @Override
    public String getMailBody() {
        return tagline;
    }

    public ExtendedMessage setTagline(String text){
        tagline = text;
        return this;
    }

    @Override
    public String getRecipient() {
        return caption;
    }

    @Override
    public boolean isRead() {
        // The read state is derived, not stored: it is true as soon as either subtitle is set,
        // even to an empty string.
        return subtitleA != null || subtitleB != null;
    }

    public ExtendedMessage setCaption(String text){
        caption = text;
        return this;
    }

    public FileAttachment getPayload() {
        return payload;
    }

    @Override
    public CharSequence getPreview(){
        return getSubtitleA();
    }

    @Override
    public CharSequence getFooter(){
        return getSubtitleB();
    }

    public ExtendedMessage setPayload(String guid, String hash, int version){
        // The attachment takes this message's own type from getType at the time of the call. Each
        // call replaces the previous payload.
        payload = new FileAttachment(guid, getType(), hash, version);
        return this;
    }

    @Override
    public boolean isPinned() {
        // True only after setPayload has been called.
        return payload != null;
    }

    @Override
    public FileItem getParent() {
        return getPayload();
    }

    public String getSubtitleA() {
        return subtitleA;
    }

    public String getSubtitleB() {
        return subtitleB;
    }

    public ExtendedMessage setSubtitleA(String text) {
        this.subtitleA = text;
        return this;
    }

    public ExtendedMessage setSubtitleB(String text) {
        this.subtitleB = text;
        return this;
    }

    /**
     * The icon of the target language, plain and high-density.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconUrl2x() {
        return iconUrl2x;
    }

    public ExtendedMessage setIconUrl(String url) {
        this.iconUrl = url;
        return this;
    }

    public ExtendedMessage setIconUrl2x(String url) {
        this.iconUrl2x = url;
        return this;
    }
}
