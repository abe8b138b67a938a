/*
 * Turns callback items into ChatMessage objects and builds ChatMessage2 protocol packets, using
 * helpers inherited from MessageFactoryBase. A message builder picks a flag mode and makes an id
 * with createId from the item's title or key. It then runs initMessage, sets sent and read states,
 * fills the PhraseBookItem from getAttachment(false) and stores it with setParsedBody. Packet
 * builders start from createMessage with a numeric type, a position and an id, and attach a fresh
 * PhraseBookItem whose pmnum carries a message number. A JSONException inside a body is logged
 * through ApiLogger and the object is still returned, so callers can receive a message whose body
 * is partial or was never attached.
 */
package com.zenvitor.chat.conversation;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.media.image.ImageRef;
import com.zenvitor.android.common.json.arrays.JsonStringArray;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.TextCodec;
import com.zenvitor.chat.callbacks.ChatStats;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.items.ContentItem;
import com.zenvitor.chat.callbacks.items.DetailedItem;
import com.zenvitor.chat.callbacks.items.FileItem;
import com.zenvitor.chat.callbacks.items.FileRef;
import com.zenvitor.chat.callbacks.items.IconItem;
import com.zenvitor.chat.callbacks.items.MailItem;
import com.zenvitor.chat.callbacks.items.MediaItem;
import com.zenvitor.chat.callbacks.items.PhotoItem;
import com.zenvitor.chat.callbacks.items.RichFileItem;
import com.zenvitor.chat.callbacks.items.StatefulItem;
import com.zenvitor.chat.callbacks.items.StyledItem;
import com.zenvitor.chat.callbacks.items.TaggedItem;
import com.zenvitor.chat.callbacks.tasks.ItemDescriptor;
import com.zenvitor.chat.callbacks.tasks.TaskStats;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.data.json.DeviceParams;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.data.json.ServerCommand;
import com.zenvitor.chat.data.json.Sources;
import com.zenvitor.chat.message.CardCollection;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.message.ImageAttachment;
import com.zenvitor.chat.message.MediaCollection;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.chat.message.OptionCollection;
import com.zenvitor.chat.message.PhrasebookEntry;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.chat.message.TextVariants;
import com.zenvitor.chat.message.Translation;
import com.zenvitor.chat.message.VideoAttachment;
import com.zenvitor.chat.message.ViewCollection;
import com.zenvitor.chat.util.StatusLookup;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory2 extends MessageFactoryBase {

    /**
     * Rank becomes the flag mode and the id is rebuilt with createId from the source's key. Order
     * feeds the sent state, size the read state and title the JSON, and initMessage runs on the
     * finished copy.
     */
    public static ChatMessage cloneMessage(ChatMessage item) {
        ChatMessage clone = new ChatMessage(item.getRank(), createId(item.getKey()));
        clone.setSentState(item.getOrder());
        clone.setReadState(item.getSize());
        clone.setJson(item.getTitle());
        clone.setText(item.getText());
        initMessage(clone);
        return clone;
    }

    public static ChatMessage createInfoMessage(MediaItem info) {
        ChatMessage item = new ChatMessage(Flags.FLAG_262144, createId(info.getTitle()));
        initMessage(item);
        // The item's width supplies the sent state; the read state is fixed at 1.
        item.setSentState(info.getWidth());
        item.setReadState(1);
        PhraseBookItem pb = item.getAttachment(false);
        // This catch takes any Exception, not only JSONException, so a failure while building the
        // device parameters is logged and the message returns without setParsedBody having run.
        try {
            pb.setGuid(info.getUrl());
            // Duration, position, format and channel of the media item become the call type, rest,
            // device id and limit of the device parameters.
            DeviceParams params = new DeviceParams();
            params.setCallType(info.getDuration());
            params.setRest(info.getPosition());
            params.setDevId(info.getFormat());
            params.setLimit(info.getChannel());
            pb.setDeviceParams(params);
            item.setParsedBody(pb);
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        return item;
    }

    public static ChatMessage createFileMessage(StatefulItem info) {
        ChatMessage item = new ChatMessage(Flags.FLAG_32768, createId(info.getTitle()));
        initMessage(item);
        // The item's own state becomes the sent state.
        item.setSentState(info.getState());
        item.setReadState(1);
        PhraseBookItem pb = item.getAttachment(false);
        try {
            pb.setSrtp(info.getType().value);
            // setState hands the body to the item so that it can write its own fields.
            // setParsedBody is reached only if that call and the srtp write return without a
            // JSONException.
            info.setState(pb);
            item.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return item;
    }

    public static ChatMessage createProfileMessage(DetailedItem info) {
        // No sent state is set here, so it keeps whatever the constructor and initMessage leave.
        ChatMessage item = new ChatMessage(Flags.FLAG_16384, createId(info.getTitle()));
        initMessage(item);
        item.setReadState(1);
        PhraseBookItem pb = item.getAttachment(false);
        try {
            // After the type value, ten item fields map one to one onto phrase book fields, such
            // as width to pbId, height to catId and rank to phraseStyle. createFromMedia writes
            // the same mapping into a packet.
            pb.setSrtp(info.getType().value);
            pb.setPbId(info.getWidth());
            pb.setCatId(info.getHeight());
            pb.setUserLang(info.getName());
            pb.setPbName(info.getAvatar());
            pb.setPbIcon(info.getHeader());
            pb.setPbIcon2x(info.getSubheader());
            pb.setCatName(info.getBanner());
            pb.setPbLocale(info.getCaption());
            pb.setPhraseStyle(info.getRank());
            pb.setQueCount(info.getCount());
            item.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return item;
    }

    public static ChatMessage createFromSource(StyledItem message) {
        // The style object supplies every field. type, type2 and type3 become duration, sent state
        // and read state, and message and data become text and JSON.
        Message2 style = message.getStyle();
        // This constructor takes no flag mode, unlike the builders that pass a Flags value.
        ChatMessage chatMessage = new ChatMessage(createId(message.getTitle()));
        chatMessage.setDuration(style.getType());
        chatMessage.setSentState(style.getType2());
        chatMessage.setReadState(style.getType3());
        chatMessage.setText(style.getMessage());
        chatMessage.setJson(style.getData());
        initMessage(chatMessage);
        return chatMessage;
    }

    public static ChatMessage createTaggedMessage(TaggedItem info) {
        ChatMessage item = new ChatMessage(Flags.FLAG_1, createId(info.getTitle()));
        initMessage(item);
        // The text must be set before the body, because the text attribute below is looked up from
        // the message's getText rather than from the item.
        item.setText(info.getText());
        item.setReadState(1);
        PhraseBookItem pb = item.getAttachment(false);
        try {
            pb.setSrtp(info.getType().value);
            pb.setTxtAttr(StatusLookup.idOf(item.getText()));
            item.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return item;
    }

    public static ChatMessage createContentMessage(ContentItem info) {
        ChatMessage item = new ChatMessage(Flags.FLAG_524288, createId(info.getTitle()));
        initMessage(item);
        // The subtitle becomes the text, and this builder sets no read state.
        item.setText(info.getSubtitle());
        PhraseBookItem pb = item.getAttachment(false);
        try {
            pb.setSrtp(info.getType().value);
            pb.setLinkCards(info.getMeta());
            // The image reference is stored in guid as a URL string.
            pb.setGuid(ImageRef.urlOf(info.getImage()));
            item.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return item;
    }

    public static ChatMessage createStickerMessage(IconItem info) {
        ChatMessage item = new ChatMessage(Flags.FLAG_131072, createId(info.getTitle()));
        initMessage(item);
        // Sent state 1 is set only for the one source compared here; items from other sources keep
        // whatever initMessage left.
        if(info.getState() == Sources.Source.StickerPipe)
            item.setSentState(1);
        item.setReadState(1);
        PhraseBookItem sticker = item.getAttachment(false);
        try {
            // When an icon exists, the message gets the combined duration flags and the icon's
            // URL. Without an icon, only the sticker JSON is stored.
            if(info.getIcon() != null) {
                item.setDuration(Flags.FLAGS_131072_2048);
                sticker.setGuid(ImageRef.urlOf(info.getIcon()));
            }
            // The label must be a JSON object string. Otherwise the JSONException skips
            // setParsedBody, and the message is returned with no parsed body.
            sticker.setSticker(new StickerInfo().fromJson(new JSONObject(info.getLabel())));
            item.setParsedBody(sticker);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return item;
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @return the created message
     */
    public static ChatMessage createMediaMessage(MailItem item, MessageType pos) {
        // Pinned items swap the mode for FLAGS_16_1_2_4096 with FLAG_1024 added; all other items
        // use FLAGS_16_1_4096.
        int mode = Flags.FLAGS_16_1_4096;
        if(item.isPinned())
            mode = Flags.FLAGS_16_1_2_4096|Flags.FLAG_1024;
        ChatMessage message = new ChatMessage(mode, createId(item.getTitle()));
        initMessage(message);
        // The sender, not the text, becomes the message text; the text goes into the translation
        // source below.
        message.setText(item.getSender());
        message.setReadState(1);
        PhraseBookItem pb = message.getAttachment(false);
        try {
            // Mail fields map onto translation fields: text to source, subject to from, mail body
            // to to, and recipient to translit.
            Translation translation = new Translation();
            translation.setSource(item.getText());
            translation.setFrom(item.getSubject());
            translation.setTo(item.getMailBody());
            translation.setTranslit(item.getRecipient());
            pb.setTranslation(translation);
            pb.setSrtp(item.getType().value);
            // The text attribute ORs the lookup ids of text and sender, so bits from either one
            // survive. For example, ids 2 and 4 give 6.
            pb.setTxtAttr(StatusLookup.idOf(item.getText()) | StatusLookup.idOf(item.getSender()));
            // Text variants are written only for read items. Preview and footer are each encoded
            // with TextCodec.encode, and only when isEmptyOrDefault is false for that value.
            if(item.isRead()){
                OptionCollection options = new OptionCollection();
                TextVariants textVariants = new TextVariants();
                if(!StringUtils.isEmptyOrDefault(item.getPreview()))
                    textVariants.setPrimary(TextCodec.encode(item.getPreview()));
                if(!StringUtils.isEmptyOrDefault(item.getFooter()))
                    textVariants.setSecondary(TextCodec.encode(item.getFooter()));
                options.setCurrent(textVariants);
                pb.setSmallIcons(options);
            }
            // Pinned items also get an audio entry, built from the parent file item's size and
            // file name.
            if(item.isPinned()){
                FileItem file = item.getParent();
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setDuration(file.getSize());
                // CHAT_AUDIO decodes the file name, USER_MEDIA normalizes it, and any other type
                // throws IllegalArgumentException. The JSONException catch does not take that
                // exception, so it leaves this method.
                if(pos == MessageType.CHAT_AUDIO)
					mediaInfo.setLink(TextCodec.decode(file.getFile().getName()));
				else if(pos == MessageType.USER_MEDIA)
                    mediaInfo.setLink(TextCodec.normalize(file.getFile().getName()));
                else
                    throw new IllegalArgumentException("createMessage => position is not supported");
                MediaCollection mediaCollection = new MediaCollection();
                mediaCollection.setCurrent(mediaInfo);
                pb.setAudios(mediaCollection);
            }
            message.setParsedBody(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return message;
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @return the created message
     */
    public static ChatMessage createVCardMessage(PhotoItem item) {
        // The mode is FLAG_1048576 with FLAG_1024, the text is empty and the photo's width is the
        // sent state.
        ChatMessage message = new ChatMessage(Flags.FLAG_1048576 | Flags.FLAG_1024, createId(item.getTitle()));
        initMessage(message);
        message.setText("");
        message.setSentState(item.getWidth());
        message.setReadState(1);
        PhraseBookItem pb = message.getAttachment(false);
        try {
            pb.setSrtp(item.getType().value);
            pb.setCreator(item.getLayer());
            // The photo item fills a single VideoAttachment. The file and preview file names are
            // decoded with TextCodec into the video URL and type, and the other fields copy across
            // one to one.
            VideoAttachment video = new VideoAttachment();
            video.setFlags(item.getHeight());
            video.setThumbnailSize(item.getName());
            video.setVideoUrl(TextCodec.decode(item.getFile().getName()));
            video.setType(TextCodec.decode(item.getPreviewFile().getName()));
            video.setHash(item.getMime());
            video.setDate(item.getHash());
            video.setBitrate(item.getDepth());
            video.setSourceId(item.getRotation());
            video.setSize(item.getCaption());
            video.setDuration(item.getX());
            video.setBytes(item.getY());
            video.setAngle(item.getZ());
            video.setBitrate(item.getDepth());
            ViewCollection vc = new ViewCollection();
            vc.setCurrent(video);
            pb.setVideos(vc);
            // An empty string array is stored as texts, so the field is present but holds no
            // entries.
            pb.setTexts(new JsonStringArray());
            message.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }

        return message;
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @return the created message
     */
    public static ChatMessage createDocumentMessage(FileRef item) {
        // The mode is FLAG_4 with FLAG_1024; the body holds one ImageAttachment inside a
        // CardCollection.
        ChatMessage message = new ChatMessage(Flags.FLAG_4 | Flags.FLAG_1024, createId(item.getTitle()));
        initMessage(message);
        message.setText("");
        message.setReadState(1);
        PhraseBookItem pb = message.getAttachment(false);
        try {
            pb.setSrtp(item.getType().value);
            ImageAttachment attachment = new ImageAttachment();
            // The decoded name of the thumbnail file becomes the full-size URL, and the mime value
            // becomes the full size.
            attachment.setFullUrl(TextCodec.decode(item.getThumbnail().getName()));
            attachment.setFullSize(item.getMime());
            File cacheFile = item.getCacheFile();
            // The cache file is optional; when it is null, the thumb URL and thumb size are left
            // unset.
            if(cacheFile != null) {
                attachment.setThumbUrl(TextCodec.decode(cacheFile.getName()));
                attachment.setThumbSize(item.getFileLabel());
            }
            CardCollection cardCollection = new CardCollection();
            cardCollection.setCurrent(attachment);
            pb.setImages(cardCollection);
            message.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return message;
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @param pos the message position, which decides how the audio link is written
     * @return the created message
     */
    public static ChatMessage createAttachmentMessage(RichFileItem item, MessageType pos) {
        // Delegates with no meta flag and no generation id.
        return createAttachmentMessageWithOptions(item, pos, false, null);
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @param pos the message position, which decides how the audio link is written
     * @param hasMeta whether the meta flag is added to the message type
     * @param generationId the related game id, or null
     * @return the created message
     */
    public static ChatMessage createAttachmentMessageWithOptions(RichFileItem item, MessageType pos, boolean hasMeta, Integer generationId) {
        // The hidden case replaces the base mode rather than adding to it, and hasMeta then ORs
        // FLAG_65536 into whichever mode was chosen. For example, a hidden item with meta gives
        // FLAGS_16_1_2 | FLAG_1024 | FLAG_65536.
        int mode = Flags.FLAGS_16_1;
        if(item.isHidden())
            mode = (Flags.FLAGS_16_1_2 | Flags.FLAG_1024);
        if(hasMeta)
            mode |= Flags.FLAG_65536;

        return buildAttachmentMessage(item, pos, mode, generationId);
    }

    /**
     * Here initMessage and the read state come after the body, and the catch takes any Exception.
     * So a position the audio branch rejects is logged, and the message still returns initialised,
     * possibly without a parsed body.
     */
    private static ChatMessage buildAttachmentMessage(RichFileItem item, MessageType pos, int mode, Integer generationId) {
        ChatMessage message = new ChatMessage(mode, createId(item.getTitle()));
        ChatStats options = item.getOptions();
        PhraseBookItem pb = message.getAttachment(false);
        try {
            // Attributes are optional; a null map leaves unlocks unset.
            Map<String,String> metaQuestions = item.getAttributes();
            if (metaQuestions != null)
                pb.setUnlocks(metaQuestions);
            // Rows are fetched for the default chat flags and stored whole as titles. The total is
            // read here but written later as the text attribute.
            Map<String, com.zenvitor.android.common.list.Translation> translationMap = options.getRows(ChatFlags.DEFAULT.getFlags());
            int state = options.getTotal();
            pb.setTitles(translationMap);
            // The main languages array holds only the item's key, and the same key picks the
            // header row.
            JsonStringArray cleanLngs = new JsonStringArray();
            cleanLngs.add(item.getKey());
            pb.setMainLngs(cleanLngs);
            com.zenvitor.android.common.list.Translation header = translationMap.get(item.getKey());
            // If there is no row for the key, the message text is left unset.
            if(header != null) {
                message.setText(header.getText());
            }
            // Title text and body are each encoded only when non-empty. The option collection is
            // stored even when no variant was set, just without a current entry.
            TextVariants textVariants = new TextVariants();
            if(!TextUtils.isEmpty(item.getTitleText()))
                textVariants.setPrimary(TextCodec.encode(item.getTitleText()));
            if(!TextUtils.isEmpty(item.getBody()))
                textVariants.setSecondary(TextCodec.encode(item.getBody()));
            OptionCollection variantOptions = new OptionCollection();
            if (!textVariants.isEmpty())
                variantOptions.setCurrent(textVariants);
            pb.setSmallIcons(variantOptions);
            // A null generation id leaves relGameId unset.
            if(generationId != null)
                pb.setRelGameId(generationId);
            // Hidden items carry an audio entry under the same rule: CHAT_AUDIO decodes,
            // USER_MEDIA normalizes, and any other type throws into the catch below.
            if(item.isHidden()) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setDuration(item.getSize());
                if(pos == MessageType.CHAT_AUDIO)
					mediaInfo.setLink(TextCodec.decode(item.getFile().getName()));
				else if(pos == MessageType.USER_MEDIA)
                    mediaInfo.setLink(TextCodec.normalize(item.getFile().getName()));
                else
                    throw new IllegalArgumentException("createMessage => position is not supported");
                MediaCollection mediaCollection = new MediaCollection();
                mediaCollection.setCurrent(mediaInfo);
                pb.setAudios(mediaCollection);
            }
            pb.setSrtp(item.getType().value);
            pb.setTxtAttr(state);
            // The phrase entry takes generation, height and position from the options as its
            // phrasebook, category and id.
            PhrasebookEntry entry = new PhrasebookEntry();
            entry.setPhrasebook(options.getGeneration());
            entry.setCategory(options.getHeight());
            entry.setId(options.getPosition());
            pb.setPhrase(entry);
            message.setParsedBody(pb);
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        initMessage(message);
        message.setReadState(1);
        return message;
    }

     /**
     * Creates a message from the given item.
     * @param item the external item from which the message is to be created
     * @param pos the message position, which decides how the audio link is written
     * @return the created message
     */
    public static ChatMessage createChatMessage(FileItem item, MessageType pos) {
        // FLAG_2 with FLAG_1024 is always set, and FLAG_1 is added when the item is locked,
        // visible or both.
        int mode = Flags.FLAG_2 | Flags.FLAG_1024;
        if(item.isLocked() || item.isVisible()) {
            mode |= Flags.FLAG_1;
        }
        ChatMessage message = new ChatMessage(mode, createId(item.getTitle()));
        PhraseBookItem pb = message.getAttachment(false);
		try {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setDuration(item.getSize());
            // The IllegalArgumentException for an unsupported type is not a JSONException, so it
            // reaches the caller before the read state and initMessage steps run.
            if(pos == MessageType.CHAT_AUDIO)
				mediaInfo.setLink(TextCodec.decode(item.getFile().getName()));
			else if(pos == MessageType.USER_MEDIA)
                mediaInfo.setLink(TextCodec.normalize(item.getFile().getName()));
            else
                throw new IllegalArgumentException("createMessage => position is not supported");
            MediaCollection mediaCollection = new MediaCollection();
            mediaCollection.setCurrent(mediaInfo);
            pb.setAudios(mediaCollection);
            pb.setText("");
            pb.setSrtp(item.getType().value);
			// Locked and visible are independent. A locked item stores its path as texts, a
			// visible one stores its extension as comments, and an item that is both gets both
			// arrays.
			if(item.isLocked()) {
                JsonStringArray lockedPath = new JsonStringArray();
                lockedPath.add(item.getPath());
                pb.setTexts(lockedPath);
            }
            if(item.isVisible()) {
                JsonStringArray visiblePath = new JsonStringArray();
                visiblePath.add(item.getExtension());
                pb.setComments(visiblePath);
            }
            message.setParsedBody(pb);
		} catch (JSONException e) {
			ApiLogger.logError(e);
		}
        // The read state and initMessage follow the body, as in buildAttachmentMessage.
        message.setReadState(1);
        initMessage(message);
        return message;
    }

     /**
     * Creates a user message.
     * @param sentState the sent state
     * @param lbl the label the id, subject and type code are taken from
     * @param mem the member of the conversation
     * @param json the meta information
     * @return the user message
     */
    public static ChatMessage createUserMessage(int sentState, String lbl, MemberRecord mem, String json) {
        ChatMessage item = new ChatMessage(Flags.FLAG_8192, createId(lbl));
        // The attachment is set as the parsed body without any fields written into it.
        item.setParsedBody(item.getAttachment(false));
        item.setSentState(sentState);
        item.setJson(json);
        item.setSubject(lbl);
        // Both lbl and the member's name must be decimal integers, or Integer.parseInt throws
        // NumberFormatException, which is not caught here. For example, "42" gives type code 42,
        // while "a1" aborts before initMessage.
        item.setTypeCode(Integer.parseInt(lbl));
        item.setUnread(Integer.parseInt(mem.getName()));
        initMessage(item);
        return item;
    }

     /**
     * Creates a system message.
     * @param sentState the sent state
     * @param readState the read state
     * @param text the text the message id is created from
     * @return the created system message
     */
    public static ChatMessage createSystemMessage(int sentState, int readState, String text) {
        ChatMessage item = new ChatMessage(Flags.FLAG_8192, createId(text));
        item.setSentState(sentState);
        PhraseBookItem pb = item.getAttachment(false);
        try {
            // The body carries only the KIND_0 type value.
            pb.setSrtp(Kind.KIND_0.value);
            item.setParsedBody(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        // The read state is set after the body, from the caller's value.
        item.setReadState(readState);
        initMessage(item);
        return item;
    }

     /**
     * Creates a message whose JSON holds a server command.
     * @param sentState the sent state
     * @param kind the kind of action
     * @param charmode the mode, stored only when kind is 1
     * @param mals the list stored in the command
     * @param text the text the message id is created from
     * @return the created system message
     */
    public static ChatEntry createListMessage(int sentState, int kind, int charmode, List<String> mals, String text) {
        // The entry is built as a ChatMessage and returned through the ChatEntry type.
        ChatMessage item = new ChatMessage(createId(text));
        // FLAG_512 is stored as the duration rather than passed to the constructor as a mode.
        item.setDuration(Flags.FLAG_512);
        item.setSentState(sentState);
        item.setReadState(1);
        initMessage(item);
        ServerCommand command = new ServerCommand();
        try {
            // ltime is fixed at 3. mn is written only for kind 1, so kind 2 with any charmode
            // yields a command without mn.
            command.setLtime(3);
            command.setUrs(mals);
            command.setType(kind);
            if(kind == 1)
                command.setMn(charmode);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        // The command is serialised after the try, so if a JSONException occurs midway, the fields
        // written before it are still stored.
        item.setJson(command.toString());
        return item;
    }

    public static ChatMessage createStatusMessage(int sentState, String text) {
        return createSystemMessage(sentState, 1, text);
    }

    public static ChatMessage2 createPacket(int inlinePos1, int inlinePos2, int emotion, int number, String stringId, ItemDescriptor stroke) {
        // Both positions go straight to createMessage as its first two arguments; emotion and
        // number go into the payload.
        ChatMessage2 packet = createMessage(inlinePos1, inlinePos2, stringId);
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setEmoType(emotion);
            // Lesson details are added only when the descriptor exists and has them.
            JSONObject detail = toOptionsJson(stroke);
            if (detail != null)
                pb.setLessonInfo(detail);
            pb.setPmnum(number);
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createSearchPacket(int inlinePos1, int inlinePos2, String stringId) {
        // The type is fixed at 4, inlinePos1 becomes the second createMessage argument, and
        // inlinePos2 becomes the payload's pmnum. The audio flag set to 1 is what sets this packet
        // apart from the remove, update and acknowledge packets of the same type.
        ChatMessage2 packet = createMessage(4, inlinePos1, stringId);
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setAudioFlag(1);
            pb.setPmnum(inlinePos2);
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createFetchPacket(int inlinePos1, int inlinePos2, String uniqueId) {
        // Type 64, with only pmnum in the payload.
        ChatMessage2 packet = createMessage(64, inlinePos1, uniqueId);
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setPmnum(inlinePos2);
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createStatusPacket(ChatEntry message, int style, String inlinePos3) {
        // Type 128. The entry's count and key give the position and id, and its ordinal becomes
        // pmnum.
        ChatMessage2 packet = createMessage(128, message.getCount(), message.getKey());
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setPmnum(message.getOrdinal());
            pb.setType(style);
            // The third argument is stored as guid.
            pb.setGuid(inlinePos3);
            packet.setPayload(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createRemovePacket(int inlinePos1, int inlinePos2, String uniqueId) {
        ChatMessage2 packet = createMessage(4, inlinePos1, uniqueId);
        try {
            // Same type and arguments as the search packet, but the payload marks delState 1
            // instead of the audio flag.
            PhraseBookItem pb = new PhraseBookItem().setDelState(1);
            pb.setPmnum(inlinePos2);
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createUpdatePacket(int inlinePos1, int inlinePos2, String uniqueId) {
        ChatMessage2 packet = createMessage(4, inlinePos1, uniqueId);
        try {
            PhraseBookItem pb = new PhraseBookItem();
            // This payload marks delStateUser 1, where the remove packet marks delState.
            pb.setDelStateUser(1);
            pb.setPmnum(inlinePos2);
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createReplyPacket(ChatMessage message) {
        // Type 8. The packet copies key, URL, type code and unread count from the message, then
        // fixes count at -1 and priority at 0.
        ChatMessage2 packet = createMessage(8, message.getCount(), message.getKey());
        packet.setSubject(message.getKey());
        packet.setOwner(message.getUrl());
        packet.setTypeCode(message.getTypeCode());
        packet.setUnread(message.getUnread());
        packet.setCount(-1);
        packet.setPriority(0);
        // The title is an id made by createId from the message key.
        packet.setTitle(createId(message.getKey()));
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setPmnum(message.getOrdinal());
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createForwardPacket(ChatMessage message) {
        // Matches createReplyPacket field for field except for type 256.
        ChatMessage2 packet = createMessage(256, message.getCount(), message.getKey());
        packet.setSubject(message.getKey());
        packet.setOwner(message.getUrl());
        packet.setTypeCode(message.getTypeCode());
        packet.setUnread(message.getUnread());
        packet.setCount(-1);
        packet.setPriority(0);
        packet.setTitle(createId(message.getKey()));
        try {
            PhraseBookItem pb = new PhraseBookItem();
            pb.setPmnum(message.getOrdinal());
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

    public static ChatMessage2 createAcknowledgePacket(ChatMessage message) {
        // Type 4, with the same copied fields as the reply packet. Priority is not set here, and
        // the payload marks failedUploadFlag 1.
        ChatMessage2 packet = createMessage(4, message.getCount(), message.getKey());
        packet.setSubject(message.getKey());
        packet.setOwner(message.getUrl());
        packet.setTypeCode(message.getTypeCode());
        packet.setUnread(message.getUnread());
        packet.setCount(-1);
        packet.setTitle(createId(message.getKey()));
        try {
            PhraseBookItem pb = new PhraseBookItem();
            // setFailedUploadFlag returns the body, so pmnum is chained onto it.
            pb.setFailedUploadFlag(1).setPmnum(message.getOrdinal());
            packet.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return packet;
    }

     /**
     * Creates a packet from the given item.
     * @param item the external item from which the packet is to be created
     * @return the created packet
     */
    public static ChatMessage2 createBroadcastPacket(TaskStats item) {
        // Built directly as a ChatMessage2 with type 16 rather than through createMessage; the
        // item's count becomes the kind.
        ChatMessage2 message = new ChatMessage2(16, MessageFactory2.createId(item.getTitle()));
        message.setKind(item.getCount());
        initMessage(message);
        try {
            PhraseBookItem pb = new PhraseBookItem();
            // The total goes to decId and the index to pmnum.
            pb.setDecId(item.getTotal());
            pb.setPmnum(item.getIndex());
            message.setPayload(pb);
        } catch(JSONException e) {
            ApiLogger.logError(e);
        }
        return message;
    }

     /**
     * Creates a packet from the given item.
     * @param item the external item from which the packet is to be created
     * @return the created packet
     */
    public static ChatMessage2 createMessagePacket(FileItem item, ItemDescriptor stroke) {
        // Type 34 with FLAG_1024. stroke must be non-null: toOptionsJson accepts null, but getKind
        // and getSize below are called on it without a check.
        ChatMessage2 mpp = new ChatMessage2(Flags.FLAG_1024, 34, createId(item.getTitle()));
		PhraseBookItem pb = mpp.getAttachment(false);
		try {
            JSONObject detail = toOptionsJson(stroke);
            if(detail != null)
                pb.setLessonInfo(detail);

			MediaInfo mediaInfo = new MediaInfo();
			mediaInfo.setDuration(item.getSize());
			// The link is always decoded; this builder takes no MessageType and has no normalize
			// branch.
			mediaInfo.setLink(TextCodec.decode(item.getFile().getName()));
            MediaCollection mediaCollection = new MediaCollection();
            mediaCollection.setCurrent(mediaInfo);
            pb.setAudios(mediaCollection);
			pb.setText("");
			pb.setSrtp(item.getType().value);
            pb.setPmnum(stroke.getKind());

            mpp.setPayload(pb);
		} catch (JSONException e) {
			ApiLogger.logError(e);
		}
        // The kind is set after the payload, from the descriptor's size.
        mpp.setKind(stroke.getSize());
        initMessage(mpp);
		return mpp;
	}

     /**
     * Creates a packet from the given item.
     * @param item the external item from which the packet is to be created
     * @return the created packet
     */
	public static ChatMessage2 createDeliveryPacket(TaggedItem item, ItemDescriptor stroke) {
		// Type 2. The descriptor's size is read before the try, so a null stroke fails here.
		ChatMessage2 dlv = new ChatMessage2(2, createId(item.getTitle()));
        initMessage(dlv);
        dlv.setKind(stroke.getSize());
        // The item's text is the only entry in the texts array.
        JsonStringArray lngs = new JsonStringArray();
        lngs.add(item.getText());

        PhraseBookItem pb = dlv.getAttachment(false);
        try {
            JSONObject detail = toOptionsJson(stroke);
            if(detail != null)
                pb.setLessonInfo(detail);
            pb.setSrtp(item.getType().value);
            pb.setTexts(lngs);
            pb.setPmnum(stroke.getKind());

            dlv.setPayload(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        return dlv;
	}

    /**
     * The packet form of createProfileMessage, sent from a chat cell: the item's phrase book body
     * with the descriptor's lesson details. stroke must be non-null, as in createMessagePacket.
     */
    public static ChatMessage2 createFromMedia(DetailedItem item, ItemDescriptor stroke) {
        ChatMessage2 packet = new ChatMessage2(Flags.FLAG_16384, createId(item.getTitle()));
        PhraseBookItem pb = packet.getAttachment(false);
        try {
            JSONObject detail = toOptionsJson(stroke);
            if(detail != null)
                pb.setLessonInfo(detail);
            pb.setSrtp(item.getType().value);
            pb.setPbId(item.getWidth());
            pb.setCatId(item.getHeight());
            pb.setUserLang(item.getName());
            pb.setPbName(item.getAvatar());
            pb.setPbIcon(item.getHeader());
            pb.setPbIcon2x(item.getSubheader());
            pb.setCatName(item.getBanner());
            pb.setPbLocale(item.getCaption());
            pb.setPhraseStyle(item.getRank());
            pb.setQueCount(item.getCount());
            // As in createMessagePacket, pmnum and, below, the kind come from the descriptor.
            pb.setPmnum(stroke.getKind());
            packet.setPayload(pb);
        } catch (JSONException e) {
            ApiLogger.logError(e);
        }
        packet.setKind(stroke.getSize());
        initMessage(packet);
        return packet;
    }

     /**
     * Returns the lesson details of the descriptor as JSON, or null if there are none.
     */
    private static JSONObject toOptionsJson(ItemDescriptor stroke) {
        if(stroke != null && stroke.getDetail(false).hasLessonInfo())
            return stroke.getDetail(false).getLessonDetail().toJObject();
        return null;
    }
    /**
     * Returns a string from UUID.randomUUID in the 36-character hyphenated form, so each call
     * gives a new random value.
     */
    public static String nextRandomNumber() {
        return UUID.randomUUID().toString();
    }

    // The names the chat cells use for the builders above.

    /** Tells the sender an audio message was played: the packet with the audio flag. */
    public static ChatMessage2 createAudioPlayed(int inlinePos1, int inlinePos2, String stringId) {
        return createSearchPacket(inlinePos1, inlinePos2, stringId);
    }

    /** Asks for an incoming message again: the fetch packet (type 64), as ChatSessionController sends it. */
    public static ChatMessage2 createSendMessage(int inlinePos1, int inlinePos2, String stringId) {
        return createFetchPacket(inlinePos1, inlinePos2, stringId);
    }

    /** Tells the sender the user has answered a message: the packet with the user del state. */
    public static ChatMessage2 createRecordedMessage(int inlinePos1, int inlinePos2, String stringId) {
        return createUpdatePacket(inlinePos1, inlinePos2, stringId);
    }

    /**
     * Passes all six arguments unchanged to createPacket.
     */
    public static ChatMessage2 createSourceRequest(int inlinePos1, int inlinePos2, int emotion, int number, String stringId, ItemDescriptor stroke) {
        return createPacket(inlinePos1, inlinePos2, emotion, number, stringId, stroke);
    }

    /**
     * Builds exactly the message createStickerMessage builds.
     */
    public static ChatMessage createLocationMessage(IconItem info) {
        return createStickerMessage(info);
    }

    /**
     * Builds exactly the message createVCardMessage builds.
     */
    public static ChatMessage createVideoMessage(PhotoItem item) {
        return createVCardMessage(item);
    }
}
