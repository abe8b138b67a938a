/*
 * Supplies a list with one tappable hint row per TextProcessor, each showing that item's text as
 * produced for the adapter's language code. Every row comes from one layout with a speaker icon.
 * getView styles a row and attaches the shared touch listener only when it inflates a new one. On
 * every call it rewrites the row's text and stores the item as the row's tag, where anything
 * handed the row can read it.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.TextProcessor;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.List;

public class AdapterInputHint extends BaseAdapter {
	
	private Context context;
	/**
	 * Shared by every row and attached only when a row is first inflated, so recycled rows keep
	 * it.
	 */
	private View.OnTouchListener touchListener;
	private LayoutInflater inflater;
	private List<TextProcessor> items;
	private String languageCode;

	public AdapterInputHint(Context context, List<TextProcessor> items, String languageCode, View.OnTouchListener touchListener) {
		this.context = context;
		this.items = items;
		this.languageCode = languageCode;
		this.touchListener = touchListener;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getViewTypeCount() {
		// All rows use the same layout, so any recycled view can be reused for any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public TextProcessor getItemAt(int position) {
		// A position at or past the end yields null instead of throwing.
		return (items.size() > position) ? items.get(position) : null;
	}

	private LayoutInflater getInflater() {
		// Created on first use and reused for every later row.
		if (inflater == null)
			inflater = LayoutInflater.from(context);
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		// Styling, icon and listener are set only on new inflation; a recycled convertView already
		// carries them.
		if (view == null) {
			view = getInflater().inflate(R.layout.control_btn_icon_left, null);
			view.setOnTouchListener(touchListener);
			view.setBackgroundResource(R.drawable.skin_input_btn_normal);
			TextView textView = (TextView)view.findViewById(R.id.txt);
			textView.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));
			ImageView imageView = (ImageView)view.findViewById(R.id.img);
			ImageLoaderHelper.setResourceImage(imageView, R.drawable.ic_speaker_gray);
		}
		
		// The text and tag are refreshed on every call because a recycled row still holds the
		// previous item.
		TextProcessor item = getItemAt(position);
		((TextView)view.findViewById(R.id.txt)).setText(item.process(languageCode));	
		view.setTag(item);

		return view;
	}

	@Override
	public long getItemId(int i) {
		// Every position reports id 0, so ids don't identify items.
		return 0;
	}
}
