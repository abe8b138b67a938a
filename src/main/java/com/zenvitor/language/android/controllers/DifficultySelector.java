/*
 * Builds a lazily inflated panel for choosing one of three difficulty levels and a question count.
 * getView inflates the layout once, binds the seek bar and three difficulty buttons, and applies
 * defaults: EASY selected and a count of 5, capped at maxQuestions. Each button is an inner
 * listener that, when clicked while unselected, calls back into the outer updateSelection so only
 * its own level stays selected. Callers read the result through getSelectedDifficulty and
 * getQuestionsCount, which rely on getView having run because the views are created there.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DifficultySelector implements SeekBar.OnSeekBarChangeListener {

	private Context context;
	private View rootView;
	private HashMap<ChatEnums.Difficulty, DifficultyButton> buttons;
	private TextView progressText;
	private SeekBar questionsSeekBar;
	
	private int maxQuestions;
	public DifficultySelector(Context context, int maxQuestions){
		this.context = context;
		this.maxQuestions = maxQuestions;
		buttons = new HashMap<>();
	}
	
	public View getView() {

		// The null check makes inflation, binding and defaults happen once, so later calls return
		// the same view without resetting the user's choices.
		if(rootView == null){
        	rootView = LayoutInflater.from(context).inflate(R.layout.layout_startgameparams, null);
			bindViews();
			setupControls();
        }

        return rootView;
    }
	
	// ---------- Initialization --------------------------------------------
	private void bindViews(){
		progressText = (TextView)rootView.findViewById(R.id.txtSeekProgress);
		questionsSeekBar = (SeekBar)rootView.findViewById(R.id.seekBarQuestionsCount);
		buttons.put(ChatEnums.Difficulty.EASY, new DifficultyButton(rootView.findViewById(R.id.itemEasy), ChatEnums.Difficulty.EASY));
		buttons.put(ChatEnums.Difficulty.MEDIUM, new DifficultyButton(rootView.findViewById(R.id.itemMedium), ChatEnums.Difficulty.MEDIUM));
		buttons.put(ChatEnums.Difficulty.HARD, new DifficultyButton(rootView.findViewById(R.id.itemHard), ChatEnums.Difficulty.HARD));
	}
	
	private void setupControls(){
		// The bar spans 0 to maxQuestions; the lower limit of 2 is enforced in onProgressChanged,
		// not by the bar itself.
		questionsSeekBar.setMax(this.maxQuestions);
		questionsSeekBar.setOnSeekBarChangeListener(this);
		updateSelection(ChatEnums.Difficulty.EASY);
		// With maxQuestions of 3, setQuestionsCount lowers this default from 5 to 3 before it
		// reaches the bar.
		setQuestionsCount(5);
	}
	
	// ---------- Questions count methods -----------------------------------
	private void setQuestionsCount(int questionsCount){
		if (questionsCount > maxQuestions)
			questionsCount = maxQuestions;
		questionsSeekBar.setProgress(questionsCount);
	}

	// ---------- Events -----------------------------------------------------
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A value below 2 snaps back to 2. For example, dragging to 1 calls setProgress(2), which
		// fires this callback again with 2 and updates the text, so the label never shows 0 or 1.
		if (progress < 2)
			seekBar.setProgress(2);
		else
			progressText.setText(String.valueOf(progress));
	}

	/**
	 * Touch start and stop need no handling; only the interface requires these methods.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	
	private void selectDifficulty(ChatEnums.Difficulty difficulty){
		updateSelection(difficulty);
	}
	
	private void updateSelection(ChatEnums.Difficulty difficulty){
		// One pass selects the matching key and clears every other button, so the previous choice
		// is dropped in the same loop.
		for(Map.Entry<ChatEnums.Difficulty, DifficultyButton> item : buttons.entrySet())
			item.getValue().setSelected(difficulty == item.getKey());
	}
	
	private class DifficultyButton implements View.OnClickListener{
		private final View view;
		private final ChatEnums.Difficulty difficulty;
		private TextView label;
		private LinearLayout starsContainer;
		private boolean selected;
		/**
		 * Each button keeps its own softly held star bitmaps, so the system can reclaim them under
		 * memory pressure; getStarBitmap decodes them again on demand.
		 */
		private SoftReference<Bitmap> activeBitmap;
		private SoftReference<Bitmap> inactiveBitmap;
		
		public DifficultyButton(View view, ChatEnums.Difficulty difficulty){
			this.view = view;
			this.difficulty = difficulty;
			setupView();
		}
		
		private void setupView(){
			view.setOnClickListener(this);
			label = (TextView)view.findViewById(R.id.txt);
			starsContainer = (LinearLayout)view.findViewById(R.id.btn);
			
			// The level sets how many star images are added: 1, 2 or 3. Any other value leaves it
			// at 0, so no stars appear.
			int stars = 0;
			switch(difficulty){
				case EASY:
					label.setText(ProgramAccess.getStringById(R.string.easy));
					stars = 1;
					break;
				case MEDIUM:
					label.setText(ProgramAccess.getStringById(R.string.medium));
					stars = 2;
					break;
				case HARD:
					label.setText(ProgramAccess.getStringById(R.string.hard));
					stars = 3;
					break;
			}

			// All stars share one square LayoutParams sized from a dimension resource. The images
			// stay empty until setSelected assigns their bitmaps.
			int starSize = context.getResources().getDimensionPixelSize(R.dimen.img6);
			LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
			for(int i=0; i < stars; i++){
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				starsContainer.addView(image, starParams);
			}
			// force the unselected state to be applied once
			selected = true;
			setSelected(false);
		}
		
		// ---------- Events --------------------------------------------------
		@Override
		public void onClick(View v) {
			// Tapping the already selected button does nothing, so a click can never leave no
			// level selected.
			if (!selected)
				selectDifficulty(difficulty);
		}
		
		// ---------- Selected state -------------------------------------------
		private void setSelected(boolean value){
			// Redrawing happens only when the state actually changes, which is why setupView first
			// marks the button selected before clearing it.
			if (selected != value){
				selected = value;
				starsContainer.setBackgroundResource(getBackgroundRes(selected));
				label.setTextColor(ProgramAccess.getColorById(selected ? R.color.lrp_black1 : R.color.lrp_gray3));
				for(int i=0; i < starsContainer.getChildCount(); i++){
					ImageView image = (ImageView)starsContainer.getChildAt(i);
					image.setImageBitmap(getStarBitmap(selected));
				}
			}
		}
		
		private int getBackgroundRes(boolean selected){
			switch(difficulty){
			case MEDIUM: return selected ? R.drawable.btn_blue : R.drawable.btn_blue_disabled;
			case HARD: return selected ? R.drawable.btn_violet : R.drawable.btn_violet_disabled;
			// The default branch covers EASY and any other value with the green backgrounds.
			default:	return selected ?  R.drawable.btn_chat_green2 : R.drawable.btn_green_disabled;
			}
		}

		private Bitmap getStarBitmap(boolean selected){
			if (selected){
				// The bitmap is decoded and tinted again when it was never built or when its soft
				// reference has been cleared.
				if(activeBitmap == null || activeBitmap.get() == null){
					Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_game_difficulty_star_white);
					activeBitmap = new SoftReference<>(BitmapUtils.tintBitmap(ProgramAccess.getColorById(R.color.lrp_yellow5), 0xFF, bm));
				}
				return activeBitmap.get();
			}else{
				if(inactiveBitmap == null  || inactiveBitmap.get() == null){
					Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_game_difficulty_star_white);
					inactiveBitmap =  new SoftReference<>(BitmapUtils.tintBitmap(0x7F, bm));
				}

				return inactiveBitmap.get();
			}
		}
		
		public boolean isSelected() {
			return selected;
		}
	}
	
	public ChatEnums.Difficulty getSelectedDifficulty(){
		// The first selected button wins. If none is selected, for example before getView fills
		// the map, EASY is returned.
		for(Map.Entry<ChatEnums.Difficulty, DifficultyButton> item : buttons.entrySet())
			if (item.getValue().isSelected())
				return item.getKey();
		return ChatEnums.Difficulty.EASY;
	}
	
	public int getQuestionsCount(){
		// The count comes straight from the seek bar, which exists only after getView has inflated
		// the layout.
		return questionsSeekBar.getProgress();
	}

}
