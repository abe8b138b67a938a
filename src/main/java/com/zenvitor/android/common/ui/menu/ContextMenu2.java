/*
 * Shows a menu of clickable rows, each with an optional icon and text, through
 * DialogHelper.showPositionedDialog with an anchor view and x, y. The chainable layout setters
 * must be called before the first show, because the content view is inflated and filled only once
 * and then reused. A click passes the item id to the Callback and closes the menu. The dialog's
 * dismiss callback clears the dialog field and calls onDismissed. Rows wrap their content, and
 * after the first measured layout they all take the width of the widest row.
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
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;

import java.util.ArrayList;
import java.util.List;

public class ContextMenu2 implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	
	
	/**
	 * Set only while the menu is open. dismiss and the dismiss callback both clear it, which
	 * allows show to open a new dialog.
	 */
	private DialogHolder dialog;
	
	private int layoutId =  R.layout.layout_context_menu;
	private int itemLayoutId = R.layout.layout_context_menu_item;
	
	private List<Item> items;
	private Callback listener;

	private LinearLayout menuLayout;
	private View contentView;
	
	public static class Item{
		public final int id;
		public final String text;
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
	

	public ContextMenu2(Callback listener) {
		this.listener = listener;
		items = new ArrayList<Item>();
	}
	
	/**
	 * Takes effect only before the first show. The layout must contain a LinearLayout with id
	 * pnlMenu, because bindViews looks it up.
	 */
	public ContextMenu2 setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}
	
	/**
	 * Each item layout needs views with ids img and txt, because createItemView looks up both and
	 * either fills or hides them.
	 */
	public ContextMenu2 setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
		return this;
	}
	
	public void addItem(int id, Integer icon, String text) {
		items.add(new Item(id, icon, text));
	}
	
	public void dismiss() {
		// onDismissed is delivered by the dialog's dismiss listener.
		if (dialog != null)
			try {dialog.dismiss();} catch (Exception e) {e.printStackTrace();} finally {dialog = null;}
	}
	
	public void show(Activity activity, View anchor, int x, int y) throws Exception {
		if (dialog == null) {
			dialog = DialogHelper.showPositionedDialog(activity, anchor, inflateView(activity), x, y);
			// Goes through the holder, so DialogHolder's own wrapper still runs first.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ContextMenu2.this.dialog = null;
					if (listener != null) listener.onDismissed();					
				}
			});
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
	}
	
	
	private void populateMenu(Context context) {
		menuLayout.removeAllViews();
		for(Item item : items) {
			View view = createItemView(context, item);
			// Rows wrap their content at first. onGlobalLayout then widens them all to match the
			// widest row.
			menuLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
		menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	
	@Override
	public void onGlobalLayout() {
		// Passes that come before the menu has a width are ignored. For example, rows of 90 and
		// 150 px both end at 150 px, and then the listener removes itself so the resize happens
		// once.
		if (menuLayout.getWidth() > 0) {
			int width = 0;
			for (int i = 0; i < menuLayout.getChildCount(); i++) {
				width = Math.max(menuLayout.getChildAt(i).getWidth(), width);
			}
			
			for (int i = 0; i < menuLayout.getChildCount(); i++) {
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
	
	/**
	 * Linear search by id. It returns the first match when ids repeat, and null when no item
	 * matches.
	 */
	public Item findItem(int id) {
		for(Item item : items)
			if (item.id == id)
				return item;
		return null;
	}
	
	/**
	 * Abstract with empty default methods, so a subclass overrides only the callbacks it needs.
	 * onDismissed is protected, so it is called from this package or from subclasses.
	 */
	public static abstract class Callback {

		public void onItemClick(int id) { }
		protected void onDismissed(){}
	}

	@Override
	public void onClick(View v) {
		// The tag set in createItemView carries the Item, and its id is what the callback
		// receives.
		Item item = (Item)v.getTag();
		if (listener != null)
			listener.onItemClick(item.getId());
		
		dismiss();
	}

	/**
	 * True until the first addItem, and there is no way to remove items afterwards.
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}
	

	
	
}
