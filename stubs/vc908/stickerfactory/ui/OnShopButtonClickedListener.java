// Stand-in for vc908.stickerfactory.ui.OnShopButtonClickedListener of the StickerPipe SDK.
package vc908.stickerfactory.ui;

public interface OnShopButtonClickedListener {
	void onShopButtonClicked();
}
