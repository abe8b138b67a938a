package com.zenvitor.android.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a custom dialog: an optional title row (with icon buttons), one content view and a row
 * of buttons. It is filled first, then DialogHelper.showDialogView hands it its dialog and calls
 * initialize, which lays everything out. A button closes the dialog after its listener ran, but for
 * kinds 3 and 5 a listener closes it itself.
 * Content views are often reused, so release, dispose and clear take them out again.
 */
public class DialogView extends LinearLayout {

	public enum ColorScheme {
		Light, Transparent, WhiteVocabs
	}

	public enum ButtonsOrientation {
		Horizontal, Vertical
	}

	/** Button kinds as callers pass them: 1 cancel, 2 confirm, 3 single OK, others neutral. */
	private static class ButtonSpec {
		final int type;
		final String text;
		final OnClickListener listener;
		final int textColorRes;
		final int backgroundRes;
		final int iconRes;
		/** The id the button's view gets; 0 leaves it without one. */
		int viewId;

		ButtonSpec(int type, String text, OnClickListener listener, int textColorRes, int backgroundRes, int iconRes) {
			this.type = type;
			this.text = text;
			this.listener = listener;
			this.textColorRes = textColorRes;
			this.backgroundRes = backgroundRes;
			this.iconRes = iconRes;
		}
	}

	private final List<ButtonSpec> buttons = new ArrayList<ButtonSpec>();
	private final List<ButtonSpec> iconButtons = new ArrayList<ButtonSpec>();
	private final List<View> contents = new ArrayList<View>();
	private ColorScheme colorScheme = ColorScheme.Light;
	private ButtonsOrientation buttonsOrientation = ButtonsOrientation.Horizontal;
	private String title;
	private int titleGravity = Gravity.START | Gravity.CENTER_VERTICAL;
	private int containerPadding = -1;
	private FrameLayout contentContainer;
	private Dialog dialog;

	public DialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Gravity of the title text. */
	public void setGravity(int gravity) {
		this.titleGravity = gravity;
	}

	public void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}

	public void setButtonsOrientation(ButtonsOrientation orientation) {
		this.buttonsOrientation = orientation;
	}

	/** Padding around the content in pixels; without it a 16 dp padding is used. */
	public void setContainerPadding(int padding) {
		this.containerPadding = padding;
	}

	/** Replaces the content with view. */
	public void setContent(View view) {
		contents.clear();
		addContent(view);
	}

	public void setContentView(View view) {
		setContent(view);
	}

	public void setView(View view) {
		setContent(view);
	}

	/** Adds view below the content already set. */
	public void addContent(View view) {
		if (view != null)
			contents.add(view);
	}

	/** Returns the id of the button's view, so one listener for several buttons can tell them apart. */
	public int addButton(int type, String text, OnClickListener listener) {
		ButtonSpec spec = new ButtonSpec(type, text, listener, 0, 0, 0);
		spec.viewId = View.generateViewId();
		buttons.add(spec);
		return spec.viewId;
	}

	public void setButton(int type, String text, OnClickListener listener) {
		addButton(type, text, listener);
	}

	/** A button with its own text colour and background resources. */
	public void addStyledButton(int type, int textColorRes, int backgroundRes, String text, OnClickListener listener) {
		buttons.add(new ButtonSpec(type, text, listener, textColorRes, backgroundRes, 0));
	}

	/** An icon button at the end of the title row. */
	public void addIconButton(int iconRes, OnClickListener listener) {
		iconButtons.add(new ButtonSpec(0, null, listener, 0, 0, iconRes));
	}

	public void setAlertDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public Dialog getAlertDialog() {
		return dialog;
	}

	/** Dismisses the dialog showing this view; nothing happens before one was set. */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/** Builds the views from what was set; called once the dialog is known. */
	public void initialize() {
		removeAllViews();
		boolean transparent = colorScheme == ColorScheme.Transparent;
		setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
		int textColor = textColor();

		if (title != null || !iconButtons.isEmpty()) {
			LinearLayout titleRow = new LinearLayout(getContext());
			titleRow.setOrientation(HORIZONTAL);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			int pad = dp(16);
			titleRow.setPadding(pad, pad, pad, dp(8));
			TextView titleView = new TextView(getContext());
			titleView.setText(title);
			titleView.setTextColor(textColor);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setGravity(titleGravity);
			titleRow.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			for (final ButtonSpec spec : iconButtons) {
				ImageButton icon = new ImageButton(getContext());
				icon.setImageResource(spec.iconRes);
				icon.setBackgroundColor(Color.TRANSPARENT);
				icon.setOnClickListener(spec.listener);
				titleRow.addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		contentContainer = new FrameLayout(getContext());
		int pad = containerPadding >= 0 ? containerPadding : dp(16);
		contentContainer.setPadding(pad, pad, pad, pad);
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		for (View view : contents) {
			ViewUtils.removeFromParent(view);
			column.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		contentContainer.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		if (!buttons.isEmpty()) {
			LinearLayout buttonRow = new LinearLayout(getContext());
			boolean vertical = buttonsOrientation == ButtonsOrientation.Vertical;
			buttonRow.setOrientation(vertical ? VERTICAL : HORIZONTAL);
			buttonRow.setGravity(Gravity.END);
			int bpad = dp(8);
			buttonRow.setPadding(bpad, 0, bpad, bpad);
			for (final ButtonSpec spec : buttons) {
				Button button = new Button(getContext());
				if (spec.viewId != 0)
					button.setId(spec.viewId);
				button.setText(spec.text);
				button.setAllCaps(false);
				if (spec.backgroundRes != 0)
					button.setBackgroundResource(spec.backgroundRes);
				else
					button.setBackgroundColor(Color.TRANSPARENT);
				button.setTextColor(spec.textColorRes != 0 ? AppUtils.getColorById(spec.textColorRes) : buttonColor(spec.type, textColor));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (spec.listener != null)
							spec.listener.onClick(v);
						// Kinds 3 and 5 with a listener leave closing to it (a check that fails keeps the dialog open).
						boolean keepOpen = spec.listener != null && (spec.type == 3 || spec.type == 5);
						if (!keepOpen && dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
				LayoutParams lp = vertical
						? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
						: new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				buttonRow.addView(button, lp);
			}
			addView(buttonRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private int textColor() {
		switch (colorScheme) {
			case Transparent:
				return Color.WHITE;
			case WhiteVocabs:
				return Color.rgb(0x5B, 0x3F, 0x9E);
			default:
				return Color.rgb(0x21, 0x21, 0x21);
		}
	}

	/** Confirming buttons take an accent colour, the others the text colour. */
	private int buttonColor(int type, int textColor) {
		if (type == 2 || type == 3)
			return colorScheme == ColorScheme.Transparent ? Color.WHITE : Color.rgb(0x5B, 0x3F, 0x9E);
		return textColor;
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes the content views out of this dialog so they can be shown elsewhere, and forgets the
	 * dialog and the buttons.
	 */
	public void release() {
		for (View view : contents)
			ViewUtils.removeFromParent(view);
		contents.clear();
		buttons.clear();
		iconButtons.clear();
		removeAllViews();
		contentContainer = null;
		dialog = null;
	}

	public void dispose() {
		release();
	}

	public void clear() {
		release();
	}
}
