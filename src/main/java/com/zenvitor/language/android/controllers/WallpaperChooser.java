/*
 * Builds a lazily inflated picker with two tabs, system and custom wallpapers, each backed by its
 * own ListView whose adapter the caller sets. A tapped item's position goes to a
 * WallpaperSelectionListener. getView inflates the layout, registers both tab buttons with the
 * inner TabSelector, which styles the buttons and remembers the selection, then attaches the list
 * and tab listeners. setSystemAdapter and setCustomAdapter use the lists found by getView, so they
 * must come after it. The system tab starts selected.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.HashMap;
import java.util.Map;

public class WallpaperChooser {
	private enum WallpaperSource { CUSTOM, SYSTEM }
	private Context context;
	private WallpaperSelectionListener listener;
	private View root;
	private TextView customButton;
	private TextView systemButton;
	private ListView customList;
	private ListView systemList;
	private TabSelector tabSelector;
	
	public WallpaperChooser(Context context) {
		this.context = context;
		// Created here so it exists before getView registers the buttons.
		tabSelector = new TabSelector();
	}
		
	public void setListener(WallpaperSelectionListener value) {
		listener = value;
	}
	
	public View getView() {
		if (root == null) {
			root = LayoutInflater.from(context).inflate(R.layout.layout_chosewallpaper, null);
			bindViews();
			bindListeners();
		}
		return root;
	}
	
	private void bindViews() {
		customButton = (TextView)root.findViewById(R.id.btnCustom);
		systemButton = (TextView)root.findViewById(R.id.btnSystem);
		customList = (ListView) root.findViewById(R.id.lvWallpapersCustom);
		systemList = (ListView) root.findViewById(R.id.lvWallpapersSystem);
		// register gives each button a click listener, and bindListeners later sets new ones on
		// the same buttons. A view keeps a single click listener, so the later ones, which also
		// switch the visible list, are the ones that run.
		tabSelector.register(WallpaperSource.SYSTEM, systemButton);
		tabSelector.register(WallpaperSource.CUSTOM, customButton);
		tabSelector.select(WallpaperSource.SYSTEM);
	}
	
	private void bindListeners() {
		customList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				if (listener != null)
					listener.onCustomSelected(position);
			}
		});

		systemList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				if (listener != null)
					listener.onSystemSelected(position);
			}
		});
		
		systemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing.
				if (tabSelector.getSelected() != WallpaperSource.SYSTEM) {
					tabSelector.select(WallpaperSource.SYSTEM);
					showSource(WallpaperSource.SYSTEM);
				}
			}
		});
		
		customButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabSelector.getSelected() != WallpaperSource.CUSTOM) {
					tabSelector.select(WallpaperSource.CUSTOM);
					showSource(WallpaperSource.CUSTOM);
				}
			}
		});
	}
	
	public void setSystemAdapter(BaseAdapter adapter) {
		systemList.setAdapter(adapter);
	}
	
	public void setCustomAdapter(BaseAdapter adapter) {
		customList.setAdapter(adapter);
	}
	
	/**
	 * The hidden list is made INVISIBLE, so both lists keep their layout space; null leaves both
	 * unchanged.
	 */
	public void showSource(WallpaperSource source) {
		if (source == WallpaperSource.CUSTOM) {
			customList.setVisibility(View.VISIBLE);
			systemList.setVisibility(View.INVISIBLE);
		} else if (source == WallpaperSource.SYSTEM) {
			systemList.setVisibility(View.VISIBLE);
			customList.setVisibility(View.INVISIBLE);
		}		
	}
	
	
	/**
	 * Tracks which tab button is selected and gives each button the background for its side and
	 * state.
	 */
	public class TabSelector {
		private Map<WallpaperSource, TextView> buttons;
		private WallpaperSource selected;
		
		public TabSelector() {
			selected = WallpaperSource.SYSTEM;
			buttons = new HashMap<WallpaperSource, TextView>();
		}
		/**
		 * System uses the left-side drawables and custom the right-side ones, each in a selected
		 * and a normal form; the text color is the same in both states.
		 */
		public void styleButton(TextView button, WallpaperSource source, boolean selected) {
		    	int textColor = ProgramAccess.getColor(R.color.lrp_gray2);
		    	int backgroundRes = 0;
		    	switch (source) {
		    		case CUSTOM:
		    			backgroundRes = selected ? R.drawable.btn_gray_right_selected : R.drawable.btn_gray_right_normal;
		    			break;
		    		case SYSTEM:
		    			backgroundRes = selected ? R.drawable.btn_gray_left_selected : R.drawable.btn_gray_left_normal;
		    			break;
		    		default:
		    			break;
		    	}
		    	
		    	button.setBackgroundResource(backgroundRes);
		    	button.setTextColor(textColor);
		}
		public WallpaperSource getSelected() {
			return selected;
		}
		public void register(WallpaperSource source, TextView view) {
			// The source is stored as the view's tag so the click handler and resetStyles can
			// recover it from the button alone.
			view.setTag(source);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select((WallpaperSource) v.getTag());
				}
			});
			buttons.put(source, view);
		}
		/**
		 * All buttons are restyled as unselected before the chosen one is marked, so exactly one
		 * looks selected. The source must already be registered, or no button is found.
		 */
		public void select(WallpaperSource source) {
			resetStyles();
			styleButton(buttons.get(source), source, true);
			selected = source;
		}
		public void resetStyles() {
			for(TextView view : buttons.values()) {
				styleButton(view, (WallpaperSource) view.getTag(), false);
			}
		}
	}
	
	public interface WallpaperSelectionListener {
		void onCustomSelected(int position);
		void onSystemSelected(int position);
	}
}
