/*
 * Shows a horizontal row of five star images, with the number of filled stars following an integer
 * rating. Each star is tagged with its position from 1 to 5 and stored under the same key in
 * starViews. In edit mode, tapping a star sets the rating directly. In dialog edit mode, tapping
 * the row opens a dialog holding a second, editable ViewRating, and OK copies its value back. Both
 * routes notify OnRatingChangeListener.
 */
package com.zenvitor.language.android.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.HashMap;
import java.util.Map;

public class ViewRating extends LinearLayout implements View.OnClickListener {
	private boolean editMode;
	private boolean editModeDialog;
	private int rating;
	private OnRatingChangeListener listener;
	private DialogView ratingDialog;
	private DialogHolder ratingDialogHandle;
	private ViewRating dialogRatingView;
	public int starSize;
	public int starMargin;
	
	public final int starCount = 5;

	public Map<Integer, ImageView> starViews = new HashMap<Integer, ImageView>();
	public Map<Integer, BitmapDrawable> starDrawables = new HashMap<Integer, BitmapDrawable>();

	public ViewRating(Context context) {
		this(context, null);
	}
	
	public interface OnRatingChangeListener {
		public void onRatingChanged(int rating);
	}

	public ViewRating(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewRating(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getId returns View.NO_ID (-1) when the view has no id, and any negative id is replaced
		// by 0. onClick compares this id with the clicked view's id to recognise a tap on the row
		// itself.
		if (getId() < 0)
			setId(0);
		loadAttributes(attrs);
		buildStars();
	}
	
	public void setListener(OnRatingChangeListener listener){
		this.listener = listener;
	}

	private void loadAttributes(AttributeSet attrs) {
		if (attrs != null){
			// If reading the styled attributes throws, size and margin fall back to the same
			// dimension defaults used when attrs is null. The finally block recycles the
			// TypedArray even when a read fails.
			try{
				TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs,
				R.styleable.ViewRating, 0, 0);
				try {
					starSize = attrArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.rating_image_size_20));
					starMargin = attrArray.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2));
				} finally {
					attrArray.recycle();
				}
			} catch (Exception e){
				starSize = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.rating_image_size_20);
				starMargin = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2);
			}
		} else {
			starSize = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.rating_image_size_20);
			starMargin = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.rating_image_margin_2);
		}
	}

	private void buildStars() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < starCount; i++) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setTag(i + 1);
			int starWidth = starSize;
			int starheight = starSize;
			// The first star gets no left margin and the last gets no right margin. With
			// starMargin 2 px, the outer stars sit flush and each pair of neighbours is 4 px
			// apart.
			int sideMargin = (i == 0) ? 0 : starMargin;
			int bottomMargin = ((i + 1) == starCount) ? 0 : starMargin;
			LayoutParams params = new LinearLayout.LayoutParams(starWidth, starheight);
			params.setMargins(sideMargin, 0, bottomMargin, 0);
			addView(view, params);
			starViews.put(i + 1, view);
		}
	}
	
	public void setDimensions(int starSize, int starMargin){
		for ( Map.Entry<Integer, ImageView> pair : starViews.entrySet() ) {
		    ImageView view = pair.getValue();
		    LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.width = starSize;
			params.height = starSize;
			
			// Applies the same edge rule by tag as buildStars, using the new size and margin.
			if ((int)view.getTag() == 1){
				params.setMargins(0, 0, starMargin, 0);
			} else if  ((int)view.getTag() == 5){
				params.setMargins(starMargin, 0, 0, 0);
			} else {
				params.setMargins(starMargin, 0, starMargin, 0);
			}
			view.setLayoutParams(params);
		}
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
		for (Map.Entry<Integer, ImageView> pair : starViews.entrySet()) {
			// Keys up to the rating get the filled star and the rest get the gray one. A rating of
			// 3 fills stars 1 to 3, 0 leaves all five gray, and anything above 5 fills all five.
			ImageLoaderHelper.setResourceImage(pair.getValue(), starDrawable(pair.getKey() <= rating));
		}
	}

    public void setEditMode(boolean editMode) {
		// Attaches this view as the click listener on every star, or removes it when turned off.
		// Nothing changes if the mode already matches.
		if (this.editMode != editMode) {
			this.editMode = editMode;
            ViewRating listener = this.editMode ? this : null;
			for (Map.Entry<Integer, ImageView> pair : starViews.entrySet()) {
                pair.getValue().setOnClickListener(listener);
			}
		}
	}
    
    public void setEditModeDialog(boolean editMode) {
		if (this.editModeDialog != editMode) {
			this.editModeDialog = editMode;
            ViewRating listener = this.editModeDialog ? this : null;
            
            // Makes the whole row the click target, and its taps reach onClick without a star tag.
            this.setOnClickListener(listener);
		}
	}

	@Override
	public void onClick(View v) {
		// Star taps carry their position tag. The row itself has no tag set here, so a tap with no
		// tag and this view's id opens the dialog.
		if (v.getTag() != null) {
			setRating((Integer) v.getTag());
			if (listener != null)
				listener.onRatingChanged((Integer) v.getTag());
		} else if (v.getId() == this.getId()) {
			showRatingDialog();
		}
	}
	
	private void showRatingDialog() {
		// A non-null handle means a dialog is already showing, so repeated taps do not stack
		// dialogs.
		if (ratingDialogHandle != null) {
			return;
		}

		// Without a current activity there is nowhere to show the dialog, so the tap is ignored.
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.layout_ratingdialog, null);
		dialogRatingView = (ViewRating) view.findViewById(R.id.viewRating);
		dialogRatingView.setEditMode(true);
		dialogRatingView.setRating(getRating());

		ratingDialog = new DialogView(getContext());
		ratingDialog.setTitle(getContext().getString(R.string.edit_rating));
		ratingDialog.setView(view);
		ratingDialog.setButton(1, getContext().getString(R.string.cancel), null);
		ratingDialog.setButton(2, getContext().getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogRatingView != null) {
							// The rating is written back, and the listener told, only when the
							// dialog's value differs from the current one.
							if (getRating() != dialogRatingView.getRating()) {
								setRating(dialogRatingView.getRating());
								if (listener != null)
									listener.onRatingChanged(dialogRatingView.getRating());
							}
						}
					}
				});

		ratingDialogHandle = DialogHelper.showDialogView((Context) activity, ratingDialog);
		// Dismissal releases the dialog and clears all three references, which lets the next tap
		// open a fresh dialog.
		ratingDialogHandle.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ratingDialog != null) {
					ratingDialog.release();
					ratingDialog = null;
				}
				if (ratingDialogHandle != null)
					ratingDialogHandle = null;
				dialogRatingView = null;
			}
		});
	}

	private int starDrawable(boolean fill) {
		return fill ? R.drawable.ic_settings_star : R.drawable.ic_settings_star_gray;
	}
}
