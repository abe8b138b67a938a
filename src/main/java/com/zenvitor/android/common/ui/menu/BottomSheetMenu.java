/*
 * Builds a menu of clickable rows, each with an optional icon and text, under an optional header,
 * and shows it through DialogHelper.showBottomSheet. Items and the title are collected first. The
 * first show inflates and fills the content view, and later shows reuse it, so items added or a
 * title set after that are not displayed. A click passes the item id to the Listener and closes
 * the menu. The dismiss callback clears the dialog field, which lets show open the menu again.
 */
package com.zenvitor.android.common.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenu implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Non-null only while the menu is open, and show() does nothing while it is set.
	 */
	private DialogHolder dialog;
	
	private int layoutId =  R.layout.layout_bottom_sheet_menu;
	private int itemLayoutId = R.layout.layout_bottom_sheet_menu_item;
	
	private List<Item> items;
	private String title;
	private Listener listener;
	
	
	private View contentView;
	private LinearLayout menuLayout;
	private TextView headerText;
	
	
	public interface Listener {
		void onItemClick(int id);
		void onDismissed();
	}

	public static class Item{
		public final int id;
		public final String text;
		/**
		 * Drawable resource id, or null to hide the row's image view.
		 */
		public final Integer icon;
		
		public Item(int id, Integer icon, String text) {
			this.id = id;
			this.text = text;
			this.icon = icon;
		}

		public String getText() {return text;}
		public Integer getIcon() {return icon;}
		public int getId() {return id;}
		
	}
	
	public BottomSheetMenu(Listener listener) {
		this.listener = listener;
		items = new ArrayList<BottomSheetMenu.Item>();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void addItem(int id, Integer icon, String text) {
		items.add(new Item(id, icon, text));
	}
	
	public void dismiss() {
		// The field is cleared in finally. The dialog's dismiss callback notifies the listener, so it
		// is notified here only when closing the dialog throws.
		if (dialog != null)
			try {dialog.dismiss();} catch (Exception e) {e.printStackTrace();if (listener != null) {listener.onDismissed();}} finally {dialog = null;}
	}
	
	public void show(Activity activity) throws Exception {
		if (dialog == null) {
			dialog = DialogHelper.showBottomSheet(activity, inflateView(activity));
			// Goes through the holder, so DialogHolder's own wrapper still runs before this
			// listener.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					BottomSheetMenu.this.dialog = null;
					if (listener != null) {listener.onDismissed();}									
				}
			});
			dialog.show();
		}						
	}
	
	
	private View inflateView(Context context) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(layoutId, null);
			bindViews(context);
			populateMenu(context);
		}
		return contentView;
	}
	
	private void bindViews(Context context) {
		menuLayout = (LinearLayout)contentView.findViewById(R.id.pnlMenu);
		headerText = (TextView)contentView.findViewById(R.id.txtHeader);
	}
	
	private void populateMenu(Context context) {
		// Every row gets this fixed height and starts at the menu's full width. onGlobalLayout
		// later sets the width.
		int height = AppUtils.getResources().getDimensionPixelSize(R.dimen.bottom_sheet_menu_item_height);
		
		// A null or empty title hides the header completely instead of leaving a blank line.
		if (TextUtils.isEmpty(title)) {
			headerText.setText("");
			headerText.setVisibility(View.GONE);
		} else {
			headerText.setText(title);
			headerText.setVisibility(View.VISIBLE);
		}
		menuLayout.removeAllViews();
		for(Item item : items) {
			View view = createItemView(context, item);
			menuLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		// Registers for layout passes so that row widths can be made equal once the rows have been
		// measured.
		menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	
	@Override
	public void onGlobalLayout() {
		// Passes that come before the menu has a width are ignored, and the listener stays
		// registered. For example, rows measured at 180, 240 and 200 px all become 240 px, and
		// then the listener removes itself so the resize happens only once.
		if (menuLayout.getWidth() > 0) {
			int width = 0;
			for (int i = 0; i < menuLayout.getChildCount(); i++) {
				width = Math.max(menuLayout.getChildAt(i).getWidth(), width);
			}
			
			for (int i = 0; i < menuLayout.getChildCount(); i++) {
				// Changes the existing LayoutParams in place, so requestLayout is needed to apply
				// the new widths.
				menuLayout.getChildAt(i).getLayoutParams().width = width;
			}			
			menuLayout.requestLayout();
			menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}				
	}
	
	
	
	private View createItemView(Context context, Item item) {
		View view = LayoutInflater.from(context).inflate(itemLayoutId, null);
		view.setOnClickListener(this);
		view.setTag(item);
		// A null icon hides the image and empty text hides the label, so a row can show only an
		// icon or only text.
		if (item.getIcon() == null)
			view.findViewById(R.id.img).setVisibility(View.GONE);
		else {
			ImageView img = (ImageView)view.findViewById(R.id.img);
			img.setImageResource(item.getIcon());
		}
		
		if (TextUtils.isEmpty(item.getText()))
			view.findViewById(R.id.txt).setVisibility(View.GONE);
		else {
			TextView txt = (TextView)view.findViewById(R.id.txt);
			txt.setText(item.getText());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The Item comes from the tag set in createItemView, which links each row back to its id.
		Item item = (Item)v.getTag();
		if (listener != null)
			listener.onItemClick(item.getId());
		
		// The menu closes after every click, even when no listener is set.
		dismiss();
	}
	
	
}
