/*
 * Fills a grid with emoticon images and reports the code of a tapped emoticon to an
 * EmoticonListener. setSmiles swaps in a new list and refreshes the grid. Each cell is an
 * ImageView whose tag holds its position, so the click handler looks the emoticon up at tap time.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.smiles.Smile;

import java.util.ArrayList;
import java.util.List;

public class AdapterEmoticons extends BaseAdapter {
	private EmoticonListener listener;
	private List<Smile> smiles;
	private Context context;
	private LayoutInflater inflater;

	public AdapterEmoticons(Context context, EmoticonListener listener) {
		super();
		this.smiles = new ArrayList<Smile>();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.listener = listener;
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AdapterEmoticons setSmiles(List<Smile> smiles) {
		this.smiles = smiles;
		notifyDataSetChanged();
		return this;
	}

	@Override
	public int getCount() {
		return smiles.size();
	}

	@Override
	public Object getItem(int position) {
		return getSmile(position);
	}

	public Smile getSmile(int position) {
		// Unlike the lookups in the other adapters, an out-of-range position throws from List.get.
		return smiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView smileView;
		if (convertView == null) {  
			smileView = new ImageView(context);
			smileView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Cells use the grid size as their minimum, while the drawable is loaded at the
			// separate smile image size.
			int size = context.getResources().getDimensionPixelSize(R.dimen.smile_grid_image_size);
			smileView.setMinimumHeight(size);
			smileView.setMinimumWidth(size);			
        } else {
        	smileView = (ImageView)convertView;
        }
		int smileSize = context.getResources().getDimensionPixelSize(R.dimen.smile_image_size);
		Smile smile = getSmile(position);
		smileView.setImageDrawable(smile.loadDrawable(context, smileSize));
		// The tag is rewritten on every bind, so a recycled cell reports its current position
		// rather than the one it was created for.
		smileView.setTag(position);
		smileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, taps are ignored.
				if (listener != null) {
					Integer position = (Integer) view.getTag();
					Smile smile = getSmile(position);
					listener.onEmoticonSelected(smile.code);
				}
			}
		});
		return smileView;
	}
    
    /**
     * Listener interface for responding to emoticon selections
     */
    public interface EmoticonListener {
		void onEmoticonSelected(String emoticonCode);
	}
    
}
