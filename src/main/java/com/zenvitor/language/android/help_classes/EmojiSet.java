/*
 * Registry of a fixed list of Emoji entries, built once in the eager static instance and then
 * indexed into the two lookup maps of EmojiRegistry.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.spans.Emoji;
import com.zenvitor.android.common.help_classes.spans.EmojiRegistry;
import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiSet extends EmojiRegistry {
	public static EmojiSet instance = new EmojiSet();

	public final List<Emoji> emojis = new ArrayList<Emoji>();
	
	/**
	 * The private constructor and eager instance mean populate runs once, when the class is first
	 * loaded.
	 */
	private EmojiSet() {
		populate();
	}	

	private void populate() {
		// смайлы
		emojis.add(new Emoji(this, "<i#001>"    , R.drawable.ic_startscreen_orange_01         , 0x1F603, "(img_orange_01)"));
		emojis.add(new Emoji(this, "<i#002>"    , R.drawable.ic_startscreen_orange_02         , 0x1F600, "(img_orange_02)"));
		emojis.add(new Emoji(this, "<i#003>"    , R.drawable.ic_startscreen_orange_03         , 0x1F609, "(img_orange_03)"));

		// chat
		emojis.add(new Emoji(this, "<i#010>"    , R.drawable.ic_chat_voice_call               , 0x1F610, "(voice_call)"));
	    emojis.add(new Emoji(this, "<i#012>"    , R.drawable.ic_chat_video_call               , 0x1F612, "(video_call)"));
		emojis.add(new Emoji(this, "<i#011>"    , R.drawable.ic_voip_missed_call_notification , 0x1F611, "(red_voice_call)"));
		emojis.add(new Emoji(this, "<i#013>"    , R.drawable.ic_chat_deleted_message          , 0x1F613, "(deleted_message)"));
		emojis.add(new Emoji(this, "<i#014>"    , R.drawable.ic_chat_deleted_message_plural   , 0x1F614, "(deleted_messages)"));
		
		// Each emoji's name keys emojisByShortcut and each of its shortcuts keys emojisByName; a
		// repeated key keeps the last emoji added.
		for(Emoji e : emojis) {
			emojisByShortcut.put(e.name, e);
			for(String shortcut : e.shortcuts)
				emojisByName.put(shortcut, e);
		}		
	}		
}
