/*
 * Maps a reaction id to a drawable in one of three sets (normal, white and the _nor set) and loads
 * it into an ImageView through ImageLoaderHelper. Each set has its own switch over the same ids 1
 * to 5, and any other id falls back to a gray drawable. The class holds no state, so one shared
 * INSTANCE serves all callers.
 */
package com.zenvitor.language.android.ui.custom;

import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

public class ReactionIcons {
	public final static ReactionIcons INSTANCE = new ReactionIcons();

	public void setNormalIcon(ImageView view, int id) {
		ImageLoaderHelper.setResourceImage(view, normalIconRes(id));
	}

	public void setWhiteIcon(ImageView view, int id) {
		ImageLoaderHelper.setResourceImage(view, whiteIconRes(id));
	}

	/**
	 * Uses the _nor drawables chosen by likeIconRes.
	 */
	public void setLikeIcon(ImageView view, int id) {
		ImageLoaderHelper.setResourceImage(view, likeIconRes(id));
	}

	// reaction ids: 1 like, 2 thumb up, 3 tears of joy, 4 surprised, 5 sympathy
	private int likeIconRes(int id){
		int res;
		switch (id){
			case 1:
				res = R.drawable.ic_like_nor;
				break;
			case 2:
				res = R.drawable.ic_thumbup_nor;
				break;
			case 3:
				res = R.drawable.ic_tears_of_joy_nor;
				break;
			case 4:
				res = R.drawable.ic_surprised_nor;
				break;
			case 5:
				res = R.drawable.ic_sympathy_nor;
				break;
			// Ids outside 1 to 5, including 0 and negative values, fall back to ic_click_gray.
			default:
				res = R.drawable.ic_click_gray;
				break;
		}
		return res;
	}

	private int whiteIconRes(int id){
		int res;
		switch (id){
			case 1:
				res = R.drawable.ic_like_white;
				break;
			case 2:
				res = R.drawable.ic_thumbup_white;
				break;
			case 3:
				res = R.drawable.ic_tears_of_joy_white;
				break;
			case 4:
				res = R.drawable.ic_surprised_white;
				break;
			case 5:
				res = R.drawable.ic_sympathy_white;
				break;
			// The white set shares the same gray fallback as likeIconRes.
			default:
				res = R.drawable.ic_click_gray;
				break;
		}
		return res;
	}

	private int normalIconRes(int id){
		int res;
		switch (id){
			case 1:
				res = R.drawable.ic_like2;
				break;
			case 2:
				res = R.drawable.ic_thumbup;
				break;
			case 3:
				res = R.drawable.ic_tears_of_joy;
				break;
			case 4:
				res = R.drawable.ic_surprised;
				break;
			case 5:
				res = R.drawable.ic_sympathy;
				break;
			// Unlike the other two maps, the normal set falls back to ic_lik_gray, so an unknown
			// id looks different depending on which setter is called.
			default:
				res = R.drawable.ic_lik_gray;
				break;
		}
		return res;
	}

}
