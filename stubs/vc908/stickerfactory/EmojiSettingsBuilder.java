// Stand-in for vc908.stickerfactory.EmojiSettingsBuilder of the StickerPipe sticker keyboard SDK
// (not served on Maven Central): the emoji the app registers, as code -> image name, and where the
// images are (DRAWABLE: drawable resources of that name).
package vc908.stickerfactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmojiSettingsBuilder {
	public enum EmojiResourceLocation {
		DRAWABLE
	}

	private Map<String, String> customEmojiMap = Collections.emptyMap();
	private EmojiResourceLocation resourceLocation = EmojiResourceLocation.DRAWABLE;

	/** Keeps the map's order: the emoji tab shows them in this order. */
	public EmojiSettingsBuilder setCustomEmojiMap(Map<String, String> emojiMap) {
		customEmojiMap = Collections.unmodifiableMap(new LinkedHashMap<String, String>(emojiMap));
		return this;
	}

	public EmojiSettingsBuilder setResourceLocation(EmojiResourceLocation location) {
		resourceLocation = location;
		return this;
	}

	public Map<String, String> getCustomEmojiMap() {
		return customEmojiMap;
	}

	public EmojiResourceLocation getResourceLocation() {
		return resourceLocation;
	}
}
