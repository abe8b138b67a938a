/*
 * Offers a fixed choice of three start screens, student dashboard, teacher dashboard and chat,
 * with ids 0, 1 and 2, and shows the one matching selectedPosition as checked. Each row is a
 * FirstScreenItemView, and a recycled row's view holder is read from its tag and rebound.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.FirstScreenItemView;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class AdapterFirstScreens extends BaseAdapter {
	private List<ScreenItem> screens;
	/**
	 * Compared with screen ids, not list positions; the two agree only because ids 0 to 2 follow
	 * the list order. Defaults to the first screen.
	 */
	private Integer selectedPosition = 0;
    private final Context context;
	
    public AdapterFirstScreens(Context context){
    	this.context = context;
    	screens = new ArrayList<ScreenItem>();
    	screens.add(createScreen(0, R.string.student_dashboard));
    	screens.add(createScreen(1, R.string.teacher_dashboard));
    	screens.add(createScreen(2, R.string.chat));
    }
    
    /**
     * Titles are turned into strings once, when the adapter is created.
     */
    private static ScreenItem createScreen(int id, int title) {
    	return new ScreenItem(id, ProgramAccess.getString(title));
    }
    
	public static class ScreenItem {
		private final int id;
		private final String title;
		
		ScreenItem(int id, String title) {
			this.id = id;
			this.title = title;
		}
		
		public int getId() {
			return this.id;
		}
		
		public String getTitle() {
			return title;
		}
	}
    
	@Override
	public int getCount() {
		return screens.size();
	}

	@Override
	public Object getItem(int pos) {
		return getScreen(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ScreenItem getScreen(int position) {
		return screens.get(position);
	}
	
	/**
	 * Doesn't refresh the list, so the new check mark appears only when rows are next drawn.
	 */
	public void setSelectedPosition(Integer value) {
		selectedPosition = value;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FirstScreenItemView vh;
		ScreenItem screen = getScreen(position);
		if (convertView == null) {
			vh = new FirstScreenItemView(context);
			view = vh.getView(); 
        } else {
        	vh = (FirstScreenItemView)convertView.getTag();
        	view = convertView;
        }		
		vh.bind(screen);
		vh.setChecked(selectedPosition == screen.getId());
		return view;
	}
}
