/*
 * Weak holder for chat view holders that also binds each held item's avatar view to an image
 * target. Setting, clearing and URL loads are all forwarded to that target.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public class WeakChatHolder<T extends ChatAvatarHolder> extends WeakHolder<T> {
	private final ImageTextView target;

	public WeakChatHolder(ImageTextView target) {
		this.target = target;
	}

	@Override
	public void clear(T item) {
		super.clear(item);
		target.clearView(item.getAvatarView());
	}

	@Override
	public void set(T item) {
		super.set(item);
		target.setView(item.getAvatarView());
	}

	public void setImageUrl(String url) {
		target.load(url);
	}
	
	public void setImageUrlSized(String file, int width, int height) {
		target.loadSized(file, width, height);
	}

	/**
	 * Sets the resource directly on the held avatar view, bypassing the target; it does nothing
	 * once the holder has been collected or cleared.
	 */
	public void setPlaceholder(int res) {
		T holder = get();
		if (holder != null)
			holder.getAvatarView().setImageResource(res);
	}
}
