/*
 * Builds outgoing chat messages: a ChatMessage whose PhraseBookItem attachment is filled from a
 * lesson record, a JSON payload or a text string, and a ChatMessage2 reply or share built through
 * the base createMessage. Each method makes an id with createId, sets a fixed duration flag and
 * the sent and read states, then fills the attachment inside a try. Any exception there is only
 * logged, so the message is still returned, possibly half filled. The ChatMessage methods then
 * call initMessage outside the try, so the date and type code are set even when filling fails.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.tasks.ItemDescriptor;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class MessageFactory extends MessageFactoryBase {


	public static ChatMessage createMediaMessage(ChatRecord chatRecord,String idref, int devMode) {
		ChatMessage message = new ChatMessage(createId(idref));
		message.setDuration(Flags.FLAG_4194304);
		message.setSentState(Flags.FLAG_1);
		message.setReadState(1);
		PhraseBookItem phrase = message.getAttachment(false);
		try {
			// The lesson record's fields are copied under the same keys. Its url and date live
			// only in the record, not in JSON, so they are not carried over.
			phrase.setSchedule(chatRecord.getSchedule());
			phrase.setLmode(chatRecord.getMode());

			phrase.setLng(chatRecord.getLng());
			phrase.setLvlname(chatRecord.getLevelName());
			phrase.setLvlid(chatRecord.getLevelId());
			phrase.setPhrases(chatRecord.getPhraseIds());
			phrase.setPhNames(chatRecord.getPhNames());
			phrase.setUrole(chatRecord.getUserRole());
			phrase.setPbid(chatRecord.getPbId());
			phrase.setPbIcon(chatRecord.getPbIcon());
			phrase.setPbIcon2x(chatRecord.getPbIcon2x());
			phrase.setPbname(chatRecord.getPbName());
			phrase.setUsersLngMap(chatRecord.getUsersLng());
			phrase.setDevmd(devMode);


			// A fresh builder gets only the schedule as lesson id, so the embedded lesson info
			// carries that one value; every other record field sits directly on the phrase.
			JsonPayloadBuilder pb = new JsonPayloadBuilder();
			pb.setLessonId(chatRecord.getSchedule());
			phrase.setLessonInfo(pb.toJObject());
			// This line is reached only if every copy above succeeds; an earlier exception skips
			// it.
			message.setParsedBody(phrase);

		} catch (Exception ex) {
			ApiLogger.logError(ex);
		}

		initMessage(message);
		return message;
	}

	public static ChatMessage createJsonMessage(JSONObject payload,String idref) {
		ChatMessage message = new ChatMessage(createId(idref));
		message.setDuration(Flags.FLAG_4194304);
		// The sent state differs per factory: FLAG_1 for media, 2 here for JSON, 4 for text.
		message.setSentState(2);
		message.setReadState(1);
		PhraseBookItem phrase = message.getAttachment(false);
		try {

			// getOffset gives milliseconds for the current instant, daylight saving included, so
			// UTC+2 yields 7200000 / 1000 = 7200 seconds, which fits easily in the int below.
			long offset = TimeZone.getDefault().getOffset((new Date()).getTime()) / 1000 ;
			phrase.setTz((int)offset);
			phrase.setLessonInfo(payload);

		} catch (Exception ex) {
			ApiLogger.logError(ex);
		}

		initMessage(message);
		return message;
	}

	public static ChatMessage createTextMessage(String idref, JsonPayloadBuilder pb, String strMsg) {
		ChatMessage message = new ChatMessage(createId(idref));
		message.setDuration(Flags.FLAG_4194304);
		message.setSentState(4);
		message.setReadState(1);
		PhraseBookItem phrase = message.getAttachment(false);
		try {
			// The caller's builder is changed in place: its lng field takes the message text
			// before it is serialized.
			pb.setLng(strMsg);
			phrase.setLessonInfo(pb.toJObject());
			phrase.setUrole(3);
		} catch (Exception ex) {
			ApiLogger.logError(ex);
		}
		initMessage(message);
		return message;
	}

	public static ChatMessage2 createReplyMessage(ChatRecord chatRecord, int role, int devRole, JSONObject payload) {
		ChatMessage cm = chatRecord.getMessage();
		// The key of the original message becomes the reply id prefix. createMessage already
		// calls initMessage, so it is not repeated here.
		ChatMessage2 message = MessageFactory.createMessage(1024,cm.getCount(), cm.getKey());
		message.setSubject(cm.getKey());
		message.setOwner(cm.getUrl());
		message.setTypeCode(cm.getTypeCode());
		PhraseBookItem phrase = message.getAttachment(false);
		try {

			// The reply gets status 1, where a share gets 8.
			phrase.setPmnum(chatRecord.getOrdinal());
			phrase.setUrole(role);
			phrase.setDevmd(devRole);
			phrase.setStatus(1);
			phrase.setLessonInfo(payload);
			message.setPayload(phrase);
		} catch (Exception ex) {
			ApiLogger.logError(ex);
		}

		return message;
	}


	public static ChatMessage2 createShareMessage(String idref, ItemDescriptor descriptor, String conversationId) {
		// createMessage sets the kind to descriptor.getKind(), but the next line overwrites it
		// with the size, so the kind value survives only in the phrase's pmnum.
		ChatMessage2 message = MessageFactory.createMessage(2048, descriptor.getKind(), conversationId);
		message.setSubject(conversationId);
		message.setKind(descriptor.getSize());
		message.setOwner(descriptor.getLabel());
		PhraseBookItem phrase = message.getAttachment(false);
		try {
			PhraseBookItem current = descriptor.getDetail(false);
			JsonPayloadBuilder payload = descriptor.getDetail(false).getLessonDetail();
			// The day from the descriptor's detail is copied into that detail's lesson builder
			// before it is serialized into the new phrase.
			payload.setDay(current.getDay());
			phrase.setLessonInfo(payload.toJObject());
			phrase.setPmnum(descriptor.getKind());
			phrase.setStatus(8);
			message.setPayload(phrase);
		} catch (Exception ex) {
			ApiLogger.logError(ex);
		}

		return message;
	}

}
