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
		message.e(Flags.FLAG_4194304);
		message.f(Flags.FLAG_1);
		message.g(1);
		PhraseBookItem phrase = message.a(false);
		try {

			phrase.y(chatRecord.e());
			phrase.z(chatRecord.b());

			phrase.x(chatRecord.d());
			phrase.A(chatRecord.f());
			phrase.z(chatRecord.g());
			phrase.B(chatRecord.h());
			phrase.b(chatRecord.i());
			phrase.c(chatRecord.l());
			phrase.d(chatRecord.k());
			phrase.C(chatRecord.m());
			phrase.v(chatRecord.o());
			phrase.w(chatRecord.p());
			phrase.D(chatRecord.n());
			phrase.F(devMode);


			JsonPayloadBuilder pb = new JsonPayloadBuilder();
			pb.a(chatRecord.e());
			phrase.d(pb.toJObject());
			message.a(phrase);

		} catch (Exception ex) {
			// A failure is only logged. The message is still initialized and returned, possibly
			// with a partly filled phrase.
			ApiLogger.a(ex);
		}

		// Runs after the try block, so initialization happens even when filling the phrase failed.
		initMessage(message);
		return message;
	}

	public static ChatMessage createJsonMessage(JSONObject payload,String idref) {
		ChatMessage message = new ChatMessage(createId(idref));
		message.e(Flags.FLAG_4194304);
		message.f(2);
		message.g(1);
		PhraseBookItem phrase = message.a(false);
		try {

			// Zone offset in seconds at the current instant, daylight saving included. For
			// example, UTC+2 gives 7200000 ms, stored as 7200, which always fits in an int.
			long offset = TimeZone.getDefault().getOffset((new Date()).getTime()) / 1000 ;
			phrase.G((int)offset);
			phrase.d(payload);

		} catch (Exception ex) {
			ApiLogger.a(ex);
		}

		initMessage(message);
		return message;
	}

	public static ChatMessage createTextMessage(String idref, JsonPayloadBuilder pb, String strMsg) {
		ChatMessage message = new ChatMessage(createId(idref));
		message.e(Flags.FLAG_4194304);
		message.f(4);
		message.g(1);
		PhraseBookItem phrase = message.a(false);
		try {
			pb.a(strMsg);
			phrase.d(pb.toJObject());
			phrase.c(3);
		} catch (Exception ex) {
			ApiLogger.a(ex);
		}
		initMessage(message);
		return message;
	}

	public static ChatMessage2 createReplyMessage(ChatRecord chatRecord, int role, int devRole, JSONObject payload) {
		ChatMessage cm = chatRecord.a();
		// cm.l() of the original message becomes the reply id prefix. createMessage already calls
		// initMessage, so it is not repeated here.
		ChatMessage2 message = MessageFactory.createMessage(1024,cm.b(), cm.l());
		message.c(cm.l());
		message.d(cm.m());
		message.k(cm.q());
		PhraseBookItem phrase = message.a(false);
		try {

			phrase.o(chatRecord.s());
			phrase.E(role);
			phrase.D(devRole);
			phrase.e(1);
			phrase.d(payload);
			message.a(phrase);
		} catch (Exception ex) {
			ApiLogger.a(ex);
		}

		return message;
	}


	public static ChatMessage2 createShareMessage(String idref, ItemDescriptor descriptor, String conversationId) {
		// conversationId serves as the id prefix, and an empty one yields an unprefixed id.
		// initMessage already ran inside createMessage.
		ChatMessage2 message = MessageFactory.createMessage(2048, descriptor.a(), conversationId);
		message.c(conversationId);
		message.g(descriptor.b());
		message.d(descriptor.d());
		PhraseBookItem phrase = message.a(false);
		try {
			PhraseBookItem current = descriptor.a(false);
			JsonPayloadBuilder payload = descriptor.a(false).az();
			payload.c(current.av());
			phrase.d(payload.toJObject());
			phrase.o(descriptor.a());
			phrase.e(8);
			message.a(phrase);
		} catch (Exception ex) {
			ApiLogger.a(ex);
		}

		return message;
	}

}
