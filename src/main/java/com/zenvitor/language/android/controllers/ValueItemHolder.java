/*
 * Holds a settings row with a header (text and/or image) and a value area. By default the value
 * area holds a TextView inflated on first use, in link style or plain style as fixed in the
 * constructor; setValueView can put any view there instead. The holder's tag carries the row's
 * value object through several interchangeable accessors, and the many alias setters route either
 * to the header controller or to the value TextView. Images from addImage stack in a frame at the
 * row's end.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ValueItemHolder extends ItemViewHolder {
	/**
	 * Fixed at construction; decides which layout getValueText inflates.
	 */
	private final boolean linkStyle;
	private LinearLayout headerPanel;
	private LinearLayout valueRoot;
	private LinearLayout valueContainer;
	private FrameLayout imageNextPanel;
	private TextHeaderController textHeader;
	private TextView textView;
	private ImageHeaderController imageHeader;
	private TextViewController summaryValue;
	
	public TextViewController getSummaryValue() {
		if(summaryValue == null){
			summaryValue = new TextViewController(itemView, R.id.viewStubSummaryValue);
		}
		return summaryValue;
	}
	
	public ImageHeaderController getImageHeader() {
		if(imageHeader == null){
			imageHeader = new ImageHeaderController(itemView);
		}
		return imageHeader;
	}
	
	public TextHeaderController getTextHeader() {
		if(textHeader == null){
			textHeader = new TextHeaderController(itemView);
		}
		return textHeader;
	}
	
	/**
	 * The first call empties the value container and inserts the inflated TextView, and later
	 * calls reuse it. After setValueView clears textView, the next value-text setter inflates
	 * again and replaces that custom view.
	 */
	public TextView getValueText() {
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(this.itemView.getContext()).inflate(linkStyle ? R.layout.control_settings_txtlinkvalue
					: R.layout.control_settings_txtvalue, null);
			valueContainer.removeAllViews();
			valueContainer.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		return textView;
	}

	/**
	 * Each call adds one more image without removing earlier ones, so calling setIcon twice shows
	 * both, and the frame is made visible.
	 */
	public void addImage(int drawableId) {
		ImageView img = new ImageView(valueContainer.getContext());
		ImageLoaderHelper.setResourceImage(img, drawableId);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageNextPanel.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		imageNextPanel.setVisibility(View.VISIBLE);
	}

	public ValueItemHolder(View itemRootView) {
		this(itemRootView, false);
	}

	public ValueItemHolder(View itemRootView, boolean isLink) {
		super(itemRootView);
		this.linkStyle = isLink;
		initViews();
	}

	private void initViews() {
		valueContainer = (LinearLayout) itemView.findViewById(R.id.pnlValue);
		valueRoot = (LinearLayout) itemView.findViewById(R.id.pnlValueRoot);
		headerPanel = (LinearLayout) itemView.findViewById(R.id.pnlHeader);
		imageNextPanel = (FrameLayout) itemView.findViewById(R.id.pnlImgNext);
	}
	
	public void setHeaderImage(Bitmap image){
		getImageHeader().setImage(image);
	}

	/**
	 * Drops the cached TextView, so this view stays only until a value-text setter runs.
	 */
	public void setValueView(View view) {
		textView = null;
		valueContainer.removeAllViews();
		valueContainer.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setHeaderText(CharSequence text) {
		getTextHeader().setText(text);
	}
	
	public void setValueText(CharSequence text) {
		getValueText().setText(text);
	}
	
	/**
	 * Lifts the line limit and lets the content panel grow with the text, while the minimum height
	 * from settings_min_height_52 keeps short rows at their usual size.
	 */
	public void setMultiline() {
		getValueText().setMaxLines(Integer.MAX_VALUE);
		View pnlContent = getItemView().findViewById(R.id.pnlContent);
		pnlContent.setMinimumHeight(pnlContent.getContext().getResources().getDimensionPixelSize(R.dimen.settings_min_height_52));
		pnlContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		pnlContent.requestLayout();
	}
	
	public void setValueTypeface(Typeface value){
		getValueText().setTypeface(value);
	}
	
	public void setHeaderTypeface(Typeface value) {
		getTextHeader().setTypeface(value);
	}
	
	public void setValueGravity(int gravity) {
		getValueText().setGravity(gravity);
	}
	
	public void setSummaryVisible(boolean value){
		getSummaryValue().setVisible(value);
	}
	
	public void setSummaryTextColor(int value) {
		getSummaryValue().setTextColor(value);
	}
	
	public void setHeaderVisible(boolean value) {
		getItemView().findViewById(R.id.pnlHeader).setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setDividerVisible(boolean value){
		getItemView().findViewById(R.id.divider).setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public void setValueMaxLines(int maxLines) {
		getValueText().setMaxLines(maxLines);
	}
	
	/**
	 * true lets the content panel grow with its content; false fixes its height at the
	 * settings_min_height_52 dimension.
	 */
	public void setContentWrapHeight(boolean value) {
		View pnlContent = getItemView().findViewById(R.id.pnlContent);
		pnlContent.getLayoutParams().height = value?
				ViewGroup.LayoutParams.WRAP_CONTENT :
				ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.settings_min_height_52); 
		pnlContent.requestLayout();
	}
	
	public void setValueTextGravity(int value) {
		getValueText().setGravity(value);
	}
	
	public void setValueColor(int value) {
		getValueText().setTextColor(value);
	}
	
	public void setValueTextColor(int value) {
		getValueText().setTextColor(value);
	}

	// The value object the row stands for (a date, a country, a language, an id) is kept as the
	// holder's tag; the text the row shows is set apart with setValueText or setValue(text).
	public void setValue(Object value) {
		setTag(value);
	}

	/**
	 * Shows the text as the row's value. A null text also clears the stored value object.
	 */
	public void setValue(CharSequence text) {
		// A null text shows as an empty value; a non-null text leaves the stored value object
		// unchanged.
		if (text == null)
			setTag(null);
		setValueText(text == null ? "" : text);
	}

	public Object getValue() {
		return getTag();
	}

	/**
	 * The Value, Data, Item and ValueTag pairs all read and write the single holder tag, so a
	 * value set through one is returned by all of them.
	 */
	public void setData(Object value) {
		setTag(value);
	}

	public Object getData() {
		return getTag();
	}

	public void setItem(Object value) {
		setTag(value);
	}

	public Object getItem() {
		return getTag();
	}

	public void setValueTag(Object value) {
		setTag(value);
	}

	public Object getValueTag() {
		return getTag();
	}

	/**
	 * This and the next four setters (setTitle, setTitleText, setLabel, setText) all set the
	 * header text, not the value.
	 */
	public void setHeader(CharSequence text) {
		setHeaderText(text);
	}

	public void setTitle(CharSequence text) {
		setHeaderText(text);
	}

	public void setTitleText(CharSequence text) {
		setHeaderText(text);
	}

	public void setLabel(CharSequence text) {
		setHeaderText(text);
	}

	public void setText(CharSequence text) {
		setHeaderText(text);
	}

	public void setTitleTypeface(Typeface value) {
		setHeaderTypeface(value);
	}

	/**
	 * Applies gravity to the header's TextView, whereas setGravity and setTextGravity act on the
	 * value text.
	 */
	public void setTitleGravity(int gravity) {
		getTextHeader().getTextView().setGravity(gravity);
	}

	/**
	 * This alias and setTextStyle, setGravity, setTextColor and setMaxLines all act on the value
	 * text, although setText sets the header.
	 */
	public void setTypeface(Typeface value) {
		setValueTypeface(value);
	}

	public void setTextStyle(Typeface value) {
		setValueTypeface(value);
	}

	public void setGravity(int gravity) {
		setValueGravity(gravity);
	}

	public void setTextGravity(int gravity) {
		setValueGravity(gravity);
	}

	public void setTextColor(int value) {
		setValueTextColor(value);
	}

	public void setMaxLines(int maxLines) {
		setValueMaxLines(maxLines);
	}

	/**
	 * false only makes the value single-line; it does not undo the height changes made by
	 * setMultiline().
	 */
	public void setMultiline(boolean value) {
		if (value)
			setMultiline();
		else
			setValueSingleLine(true);
	}

	public void setSingleLine(boolean value) {
		setValueSingleLine(value);
	}

	public void setValueSingleLine(boolean value) {
		getValueText().setSingleLine(value);
	}

	public void setSelectable(boolean value) {
		setValueSelectable(value);
	}

	public void setValueSelectable(boolean value) {
		getValueText().setTextIsSelectable(value);
	}

	public void setValueVisible(boolean value) {
		valueRoot.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Kept so that setHintVisible can bring the hint back after hiding it.
	 */
	private CharSequence hint;

	public void setHint(CharSequence text) {
		hint = text;
		getValueText().setHint(text);
	}

	/**
	 * Hiding passes null; showing restores the last text given to setHint, or null if none was
	 * given.
	 */
	public void setHintVisible(boolean value) {
		getValueText().setHint(value ? hint : null);
	}

	/**
	 * Makes the links in the value text clickable.
	 */
	public void setLinkEnabled(boolean value) {
		getValueText().setMovementMethod(value ? android.text.method.LinkMovementMethod.getInstance() : null);
	}

	/**
	 * Adds the drawable to the image panel at the row's end (an arrow, for example).
	 */
	public void setIcon(int drawableId) {
		addImage(drawableId);
	}

	public void setIconResource(int drawableId) {
		addImage(drawableId);
	}

	/**
	 * This Bitmap overload sets the header image, whereas setIcon(int) adds an image to the end
	 * frame.
	 */
	public void setIcon(Bitmap image) {
		setHeaderImage(image);
	}

	public void setImage(Bitmap image) {
		setHeaderImage(image);
	}

	/**
	 * Shows the header image frame (it is made visible when first built).
	 */
	public void showIcon() {
		getImageHeader();
	}

	/**
	 * Toggles the whole end frame, including every image added by addImage.
	 */
	public void setArrowVisible(boolean value) {
		imageNextPanel.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * An editable row takes clicks and shows its arrow; a read-only one does neither.
	 */
	public void setEditable(boolean value) {
		itemView.setClickable(value);
		setArrowVisible(value);
	}

	public void setClickable(boolean value) {
		itemView.setClickable(value);
	}

	public void setListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void setCompact() {
		setContentWrapHeight(true);
	}

	/**
	 * Clears the stored value and the shown value text.
	 */
	public void reset() {
		setTag(null);
		setValueText("");
	}

	/**
	 * Both this method and prepare simply run reset.
	 */
	public void resetState() {
		reset();
	}

	public void prepare() {
		reset();
	}

	public int getViewId() {
		return getId();
	}

	public View getView() {
		return getItemView();
	}
}
