/*
 * Shows four count tiles (questions, exercises, followers, following), each with a number, a name
 * and a progress spinner. Every tile starts loading, with an empty number. setCounts fills all
 * four and swaps every spinner for its number at once. Taps on a tile come to this holder, which
 * picks the matching listener callback by the tile's view id.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class CountTilesHolder extends ItemViewHolder implements View.OnClickListener {
	private CountTilesListener tilesListener;

	/**
	 * Wraps one tile layout, whose view must contain txtNumber, txtName and progress children.
	 */
	private static class CountTile {
		private final View view;
		private TextView numberText;
		private TextView nameText;
		private ProgressBar progressBar;

		/**
		 * Starts empty and loading, so a spinner shows until setCounts supplies real numbers. The
		 * progress bar is tinted once, here.
		 */
		private CountTile(View view) {
			this.view = view;
			numberText = (TextView)this.view.findViewById(R.id.txtNumber);
			nameText = (TextView)this.view.findViewById(R.id.txtName);
			progressBar = (ProgressBar)this.view.findViewById(R.id.progress);
			setNumber("");
			setLoading(true);
			
			ProgressTinter.tintProgress(progressBar);
		}
		
		/**
		 * Exactly one of the spinner and the number is visible at a time; GONE collapses the
		 * hidden one.
		 */
		private void setLoading(boolean value) {
			if (value) {
				progressBar.setVisibility(View.VISIBLE);
				numberText.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				numberText.setVisibility(View.VISIBLE);
			}
		}

		private void setNumber(String value) {
			numberText.setText(value);
		}

		private void setName(String value) {
			nameText.setText(value);
		}

		public void setClickListener(View.OnClickListener listener) {
			view.setOnClickListener(listener);
		}
	}

	private CountTile questionsTile;
	private CountTile exercisesTile;
	private CountTile followersTile;
	private CountTile followingTile;
	
	public CountTilesHolder(View itemRootView, CountTilesListener listener) {
		super(itemRootView);
		this.tilesListener = listener;
		initTiles();
	}

	/**
	 * Each tile's root view id is what onClick switches on, so the ids here and in the switch must
	 * match. The tile names come from string resources through ProgramAccess.
	 */
	private void initTiles() {
		questionsTile = new CountTile(itemView.findViewById(R.id.pnlQuestions));
		exercisesTile = new CountTile(itemView.findViewById(R.id.pnlExercises));
		followersTile = new CountTile(itemView.findViewById(R.id.pnlFollowers));
		followingTile = new CountTile(itemView.findViewById(R.id.pnlFollowing));
		
		questionsTile.setName(ProgramAccess.getString(R.string.questions));
		exercisesTile.setName(ProgramAccess.getString(R.string.exercises));
		followersTile.setName(ProgramAccess.getString(R.string.followers));
		followingTile.setName(ProgramAccess.getString(R.string.following));
		questionsTile.setClickListener(this);
		exercisesTile.setClickListener(this);
		followersTile.setClickListener(this);
		followingTile.setClickListener(this);
	}
	
	/**
	 * All four counts are set together; for example, setCounts(3, 0, 12, 7) shows "3", "0", "12"
	 * and "7" and hides all four spinners.
	 */
	public void setCounts(int questions, int exercises, int followers, int following){
		questionsTile.setNumber(String.valueOf(questions));
		exercisesTile.setNumber(String.valueOf(exercises));
		followersTile.setNumber(String.valueOf(followers));
		followingTile.setNumber(String.valueOf(following));
		
		questionsTile.setLoading(false);
		exercisesTile.setLoading(false);
		followersTile.setLoading(false);
		followingTile.setLoading(false);
	}

	private CountTilesListener getTilesListener() {
		return tilesListener;
	}

	/**
	 * Returns at once when the constructor got no listener. A view with any other id matches no
	 * case and is ignored.
	 */
	@Override
	public void onClick(View v) {
		CountTilesListener tilesListener = getTilesListener();
		if (tilesListener == null)
			return;

		switch (v.getId()) {
		case R.id.pnlQuestions:
			tilesListener.onQuestions();
			break;
		case R.id.pnlExercises:
			tilesListener.onExercises();
			break;
		case R.id.pnlFollowers:
			tilesListener.onFollowers();
			break;
		case R.id.pnlFollowing:
			tilesListener.onFollowing();
			break;
		}

	}

	public interface CountTilesListener {
		void onQuestions();
		void onExercises();
		void onFollowers();
		void onFollowing();
	}

}
