// Stand-in for vc908.stickerfactory.ui.OnStickerSelectedListener of the StickerPipe SDK: the
// picked sticker's code, or the picked emoji's code.
package vc908.stickerfactory.ui;

public interface OnStickerSelectedListener {
	void onStickerSelected(String code);

	void onEmojiSelected(String emoji);
}
