// Stand-in for vc908.stickerfactory.ui.fragment.StickersFragment of the StickerPipe SDK: the
// sticker keyboard. A row of tabs (recent, emoji, one per sticker pack on the device, and the
// shop button) over a grid; a tap hands the emoji's or sticker's code to the listener and puts it
// first among the recent ones. It opens on StickersManager.defaultTab.
package vc908.stickerfactory.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.ui.OnShopButtonClickedListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;

public class StickersFragment extends Fragment {
	private static final String RECENT_TAB = "recent_tab";
	private static final String EMOJI_TAB = "emoji_tab";

	private OnStickerSelectedListener stickerListener;
	private final List<OnShopButtonClickedListener> shopListeners = new ArrayList<OnShopButtonClickedListener>();
	private final List<String> codes = new ArrayList<String>();
	private GridView grid;
	private CodeAdapter adapter;
	private String currentTab;

	public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
		stickerListener = listener;
	}

	public void addOnShopButtonCickedListener(OnShopButtonClickedListener listener) {
		if (!shopListeners.contains(listener))
			shopListeners.add(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout tabs = new LinearLayout(getActivity());
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addTab(tabs, "Recent", RECENT_TAB);
		addTab(tabs, "Emoji", EMOJI_TAB);
		for (String pack : StickersManager.getPacks())
			addTab(tabs, pack, pack);
		Button shop = new Button(getActivity());
		shop.setText("Shop");
		shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (OnShopButtonClickedListener listener : new ArrayList<OnShopButtonClickedListener>(shopListeners))
					listener.onShopButtonClicked();
			}
		});
		tabs.addView(shop);
		HorizontalScrollView tabScroller = new HorizontalScrollView(getActivity());
		tabScroller.addView(tabs);
		root.addView(tabScroller, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		grid = new GridView(getActivity());
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(cellSize());
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		adapter = new CodeAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCodeClicked(codes.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		showTab(StickersManager.defaultTab);
		return root;
	}

	private void addTab(LinearLayout tabs, String title, final String tab) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(tab);
			}
		});
		tabs.addView(button);
	}

	/** An unknown tab (e.g. a pack no longer on the device) shows the emoji. */
	private void showTab(String tab) {
		codes.clear();
		if (RECENT_TAB.equals(tab)) {
			codes.addAll(StickersManager.getRecent());
		} else if (tab != null && StickersManager.getPacks().contains(tab)) {
			codes.addAll(StickersManager.getStickers(tab));
		} else {
			tab = EMOJI_TAB;
			codes.addAll(StickersManager.getEmojiSettings().getCustomEmojiMap().keySet());
		}
		currentTab = tab;
		adapter.notifyDataSetChanged();
	}

	private void onCodeClicked(String code) {
		StickersManager.addRecent(code);
		if (stickerListener != null) {
			if (isEmoji(code))
				stickerListener.onEmojiSelected(code);
			else
				stickerListener.onStickerSelected(code);
		}
		if (RECENT_TAB.equals(currentTab))
			showTab(RECENT_TAB);
	}

	private static boolean isEmoji(String code) {
		return StickersManager.getEmojiSettings().getCustomEmojiMap().containsKey(code);
	}

	private int cellSize() {
		return (int) (64 * getResources().getDisplayMetrics().density);
	}

	private class CodeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(getActivity());
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize()));
				ImageView image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView text = new TextView(getActivity());
				text.setGravity(Gravity.CENTER);
				cell.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			String code = codes.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			TextView text = (TextView) cell.getChildAt(1);
			if (isEmoji(code)) {
				int res = StickersManager.getEmojiResource(code);
				if (res != 0)
					image.setImageResource(res);
				else
					image.setImageDrawable(null);
				// an emoji without a picture shows its code
				text.setText(res != 0 ? "" : code);
			} else {
				StickersManager.with(getActivity()).loadSticker(code).into(image);
				text.setText("");
			}
			return cell;
		}
	}
}
