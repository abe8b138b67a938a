/*
 * Shows one phrase as a pager card. The adapter calls setPhrase before the fragment is displayed,
 * onCreateView binds the views and click handlers, and onProfileReady fills in the texts once a
 * profile session exists. When the phrase is flagged learned or reversed, its text starts hidden
 * behind a show button that the user taps to reveal it. The fragment registers itself as the
 * phrase's playback listener, so playback callbacks toggle the spinner of whichever button started
 * the last playback. The favorite button mirrors whether the phrase is in the profile's
 * PhraseCache.
 */
package com.zenvitor.language.android.ui.adapter.lesson_pager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.audio.ToggleListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.LongPressLinkMovement;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.lesson.favorites.PhraseCache;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentPhraseHolder extends HPFragment implements View.OnClickListener, ToggleListener {

	private PhraseItem phrase;
	private boolean reversed, learned;
	private TextView titleView, textSumView,
			titleCenterView;
	/**
	 * activeProgress and activeButton hold the play control that started the latest playback, so
	 * onToggled and onSwitched update only that pair. Both stay null until a play button is
	 * tapped.
	 */
	private ProgressBar playProgress, slowProgress, activeProgress;
    private ImageButton playButton, playFasterButton, favoriteButton, activeButton;
	private View bubble, completeIcon, showButton, showCenterButton;
	
	public static FragmentPhraseHolder newInstance() {
		return new FragmentPhraseHolder();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_phrase_card, container, false);
		bubble = view.findViewById(R.id.rlPhraseBubble);
		titleCenterView = (TextView) view.findViewById(R.id.tVPhraseCardTitleCenter);
		titleView = (TextView) view.findViewById(R.id.tVPhraseCardTitle);
		textSumView = (TextView) view.findViewById(R.id.tVPhraseTextSum);
		completeIcon = view.findViewById(R.id.iVPhraseComplete);
		showButton = view.findViewById(R.id.btnShowPhrase);
		showCenterButton = view.findViewById(R.id.btnShowPhraseCenter);
		playProgress = (ProgressBar) view.findViewById(R.id.pBPlayPhrase);
		slowProgress = (ProgressBar) view.findViewById(R.id.pBPlaySlowly);
		tintProgress(playProgress);
		tintProgress(slowProgress);
		favoriteButton = (ImageButton) view.findViewById(R.id.iVPhraseFavorite);
        playButton = (ImageButton) view.findViewById(R.id.iVPhrasePlay);
        playFasterButton = (ImageButton) view.findViewById(R.id.iVPhrasePlayFaster);
		favoriteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playFasterButton.setOnClickListener(this);
		showButton.setOnClickListener(this);
		showCenterButton.setOnClickListener(this);
		view.findViewById(R.id.rlPhrasePlay).setOnClickListener(this);
		view.findViewById(R.id.rlPhraseFavorite).setOnClickListener(this);
		view.findViewById(R.id.rlPhraseSlow).setOnClickListener(this);
		// This reads the profile session, so getProfileSession must already return a session when
		// the view is created.
		favoriteButton.setSelected(isFavorite());

		setupTextView(titleView);
		setupTextView(textSumView);
		return view;
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
		updateTexts();
		// Text is hidden only when the phrase is learned or reversed. If the bottom text is empty,
		// the centered title variant is hidden instead.
		if (learned || reversed) {
			if (StringUtils.isEmpty(textSumView.getText()))
				setCenterTitleVisible(true);
			else
				loadProfileData(true);
		}
	}

	/**
	 * true shows the show button and makes the text INVISIBLE, which keeps its layout space so the
	 * card does not change size; false reverses both.
	 */
	private void loadProfileData(boolean visible) {
		showButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		textSumView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * true hides the centered title and shows its show button; false reveals the title and removes
	 * the button.
	 */
	private void setCenterTitleVisible(boolean visible) {
		titleCenterView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		showCenterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void setupTextView(TextView tv) {
		tv.setFocusable(false);
		tv.setMovementMethod(LongPressLinkMovement.getInstance());
		tv.setOnLongClickListener(LongPressLinkMovement.getInstance());
	}

	private void updateTexts() {
		// With no phrase set there is nothing to fill in, so setPhrase has to run before
		// onProfileReady.
		if (phrase == null)
			return;
		completeIcon.setVisibility(learned ? View.VISIBLE : View.GONE);
		CharSequence ts = phrase.getPrimaryText(getProfileSession());
		CharSequence ss = phrase.getSecondaryText(getProfileSession());
		// Empty secondary text falls back to the primary text, so ss is empty only when both texts
		// are empty. In that case the primary text goes to the centered title, and the title and
		// bubble are hidden.
		if (StringUtils.isEmpty(ss))
			ss = ts;
		titleView.setText(ts, TextView.BufferType.SPANNABLE);
		if (!TextUtils.isEmpty(ss)) {
			textSumView.setText(ss, TextView.BufferType.SPANNABLE);
		} else {
			titleCenterView.setText(ts);
			titleCenterView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			bubble.setVisibility(View.GONE);
		}
	}

	public void setPhrase(PhraseItem phrase, boolean needLearn, boolean reversed) {
		this.phrase = phrase;
        this.phrase.setPlaybackListener(this);
		this.learned = needLearn;
		this.reversed = reversed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btnShowPhrase:
            loadProfileData(false);
            break;
        case R.id.btnShowPhraseCenter:
            setCenterTitleVisible(false);
            break;
		case R.id.iVPhrasePlay:
			if (null != phrase) {
                // Deselects the button of any previous playback before this button becomes the
                // active one.
                onSwitched(false);
				activeProgress = playProgress;
                activeButton = playButton;
                phrase.playPhrase();
            }
            break;
        case R.id.iVPhrasePlayFaster:
            if (null != phrase) {
                onSwitched(false);
                // The faster button is paired with slowProgress and starts playDiction rather than
                // playPhrase.
                activeProgress = slowProgress;
                activeButton = playFasterButton;
                phrase.playDiction();
            }
            break;
        case R.id.iVPhraseFavorite:
            toggleFavorite();
            break;
		}
	}

	private boolean isFavorite() {
		return getProfileSession().getPhraseCache().contains(phrase);
	}
	
	private void toggleFavorite() {
		PhraseCache pc = getProfileSession().getPhraseCache();
		if (pc.contains(phrase)) {
			favoriteButton.setSelected(false);
			pc.remove(phrase);
		} else {
			favoriteButton.setSelected(true);
			pc.add(phrase);
		}
	}

	@Override
	public void onToggled(boolean toggle) {

		// While playback runs, the spinner replaces the button. The button goes INVISIBLE so its
		// slot keeps its size. Nothing happens here before the first play tap.
		if (activeProgress != null) {
			activeProgress.setVisibility(toggle ? View.VISIBLE
					: View.GONE);
			activeButton.setVisibility(toggle ? View.INVISIBLE
					: View.VISIBLE);
		}
	}
	
	private void tintProgress(ProgressBar pb) {
		Drawable circular = pb.getIndeterminateDrawable();
		// mutate gives this bar its own drawable state, so the color filter does not tint other
		// bars that share the resource. The tinted indeterminate drawable is also set as the
		// progress drawable.
		circular = circular.mutate();
		circular.setColorFilter(
				ProgramAccess.getColor(R.color.amethyst),
				PorterDuff.Mode.SRC_IN);
		pb.setProgressDrawable(circular);
	}
	
	@Override
	public void onSwitched(boolean negative) {
        if (activeButton != null)
            activeButton.setSelected(negative);
	}

	public void showCompleteIcon() {
		// Requires onCreateView to have run, since completeIcon is assigned only there.
		learned = true;
		completeIcon.setVisibility(View.VISIBLE);
	}

	public PhraseItem getPhrase() {
		return phrase;
	}
}
