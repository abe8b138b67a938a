/*
 * Builds and shows the app's dialogs (alerts, text input, custom views, bottom sheets, anchored
 * popups and blocking progress overlays) and returns each wrapped in a DialogHolder. Most public
 * methods are overloads that fill in defaults, such as the music volume stream, plain text input
 * or a dark style, and pass on to one full-argument variant. After showing, most variants set
 * which audio stream the hardware volume keys control while the dialog has focus, skipping it when
 * the stream value is 0 or less. All but the positioned popup then tint the status bar through
 * StatusBarTint.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.ProgressStyles;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.window.StatusBarTint;

public class DialogHelper {

	/**
	 * The Spannable is shown through its own centred TextView (size 15 in the default sp unit) so
	 * its spans reach the screen. The title is set only when non-empty, and unlike most variants
	 * no volume stream is set.
	 */
	public static void showSpannableMessage(Activity activity, String title, Spannable message, String buttonPos) {
		DialogHolder.Builder builder = new DialogHolder.Builder(activity);
		TextView tv = new TextView(activity);
		tv.setText(message);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		builder.setView(tv);
		if (!StringUtils.isEmpty(title))
			builder.setTitle(title);
		builder.setPositiveButton(buttonPos, null);

		DialogHolder dlg = builder.createAndShow();

		StatusBarTint.tintStatusBar(activity, dlg.getWindow());
	}

	/**
	 * Shows a message with a single positive button; the nulls leave out the neutral and negative
	 * buttons, because showAlert adds a button only when its label is non-null.
	 */
	public static DialogHolder showTextDialog(Activity activity, String title, String message, String buttonPos) {
		return DialogHelper.showAlert(activity, title, message, buttonPos, null, null, null, null, null);
	}
	
	/**
	 * The sheet is a plain Dialog in the sheet style, stretched to full width, as tall as its
	 * content and pinned to the bottom. Cancelable, so the back key closes it. The holder wraps a
	 * dialog that is already shown, so its own show is not called here.
	 */
	public static DialogHolder showBottomSheet(final Activity activity, View view){
		Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheet);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		DialogHolder dlg = new DialogHolder(dialog);
		Window window = dlg.getWindow();
		window.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		StatusBarTint.tintStatusBar(activity, window);
		return dlg;
	}
	
	/**
	 * Defaults to STREAM_MUSIC, so volume keys change media volume while the alert is up.
	 */
	public static DialogHolder showAlert(Context context, String title, String message, String btnPositive, OnClickListener listenerPositive, 
			String btnNeutral, OnClickListener listenerNeutral, String btnNegative, OnClickListener listenerNegative){
		return DialogHelper.showAlert(context, title, message, btnPositive, listenerPositive, btnNeutral, listenerNeutral, btnNegative, listenerNegative, AudioManager.STREAM_MUSIC);
	}

	/**
	 * A button is added only when its label is non-null, so a null label drops that button
	 * whatever listener is passed. A volumeStream of 0 or less leaves the window's default stream
	 * alone. Tinting needs an Activity, so a non-Activity context, such as an application context,
	 * shows the alert untinted.
	 */
	public static DialogHolder showAlert(Context context, String title, String message, String btnPositive, OnClickListener listenerPositive, 
			String btnNeutral, OnClickListener listenerNeutral, String btnNegative, OnClickListener listenerNegative, int volumeStream) {
		DialogHolder.Builder builder = new DialogHolder.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		if (btnPositive != null)
			builder.setPositiveButton(btnPositive, listenerPositive);
		if (btnNeutral != null)
			builder.setNeutralButton(btnNeutral, listenerNeutral);
		if (btnNegative != null)
			builder.setNegativeButton(btnNegative, listenerNegative);
		DialogHolder dlg = builder.createAndShow();
		if (volumeStream > 0) {
			dlg.getWindow().setVolumeControlStream(volumeStream);
		}

		if (context instanceof Activity)
			StatusBarTint.tintStatusBar((Activity)context, dlg.getWindow());

		return dlg;
	}

	/**
	 * A null inputType falls back to TYPE_CLASS_TEXT; a null maxLength keeps the 200-character
	 * default set in the full variant.
	 */
	public static DialogHolder showInputDialog(Activity activity, String title, String message, String hint, String buttonPos, InputCallback callback, String buttonNeg, OnClickListener listenerNegative,
			Integer inputType, Integer maxLength) {
		return showInputDialog(activity, title, message, hint, buttonPos, callback, buttonNeg, listenerNegative, AudioManager.STREAM_MUSIC, inputType != null ? inputType : InputType.TYPE_CLASS_TEXT, maxLength);
	}

	/**
	 * Plain text input on the music stream with the default 200-character limit.
	 */
	public static DialogHolder showInputDialog(final Activity activity, String title, String message, String hint, String buttonPos, final InputCallback callback, String buttonNeg,
			OnClickListener listenerNegative) {
		return showInputDialog(activity, title, message, hint, buttonPos, callback, buttonNeg, listenerNegative, AudioManager.STREAM_MUSIC);
	}

	public static DialogHolder showInputDialog(final Activity activity, String title, String message, String hint, String buttonPos, final InputCallback callback, String buttonNeg,
			OnClickListener listenerNegative, int volumeStream) {
		return showInputDialog(activity, title, message, hint, buttonPos, callback, buttonNeg, listenerNegative, volumeStream, InputType.TYPE_CLASS_TEXT, null);
	}

	/**
	 * The positive button reads the EditText at click time, so callback gets whatever text is
	 * there then, possibly an empty string; with a null callback the click passes nothing on. With
	 * a null buttonPos the typed text cannot reach the callback through this dialog.
	 */
	public static DialogHolder showInputDialog(final Activity activity, String title, String message, String hint, String buttonPos, final InputCallback callback, String buttonNeg,
			OnClickListener listenerNegative, int volumeStream, int inputType, Integer maxLength) {
		final EditText editText = new EditText(activity);
		editText.setHint(hint);
		editText.setBackgroundResource(R.drawable.skin_back_input_text);
		editText.setTextColor(AppUtils.getColorById(R.color.lrp_black1));
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.input_text_padding);
		editText.setPadding(padding, padding, padding, padding);
		// Default cap of 200 characters. setFilters replaces the whole filter array, so a non-null
		// maxLength below replaces this cap rather than adding to it; for example, maxLength 500
		// allows 500.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		editText.setInputType(inputType);
		if (maxLength != null)
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		DialogHolder.Builder builder = new DialogHolder.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setView(editText);
		if (buttonPos != null)
			builder.setPositiveButton(buttonPos, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null)
						callback.onInput(editText.getText().toString());
				}
			});
		if (buttonNeg != null)
			builder.setNegativeButton(buttonNeg, listenerNegative);

		DialogHolder dlg = builder.createAndShow();
		if (volumeStream > 0) {
			dlg.getWindow().setVolumeControlStream(volumeStream);
		}
		// FLAG_FULLSCREEN on the dialog's window keeps the status bar hidden while the input
		// dialog has focus.
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		StatusBarTint.tintStatusBar(activity, dlg.getWindow());

		return dlg;
	}

	/**
	 * Shows dialogView as a popup anchored to containerView: left-aligned with the container when
	 * it fits across the screen, otherwise right-aligned; below the container when it fits
	 * vertically, otherwise above it.
	 */
	public static DialogHolder showPositionedDialog(Activity activity, View containerView, View dialogView, int dlgOffsetX, int dlgOffsetY) {
		// Get view location
		Rect rcContainer = ViewUtils.getViewRect(containerView);
		// Apply Status bar height offset
		rcContainer.set(rcContainer.left, rcContainer.top - AppInfo.DeviceInfo.getStatusBarHeight(), rcContainer.right, rcContainer.bottom - AppInfo.DeviceInfo.getStatusBarHeight());
		// Get view size
		ViewUtils.ViewSize sdlg = ViewUtils.getViewSize(dialogView);
		// Calculate location
		Point sc = new Point();
		// The display size in pixels is the bound for both fit checks, which compare it against
		// the container rect after its status-bar shift.
		activity.getWindowManager().getDefaultDisplay().getSize(sc);
		// The fit check uses the container's left edge without the offset. Example: width 1080,
		// container left 900 and right 1000, dialog 300 wide, offset 10: 900+300 = 1200 > 1080, so
		// cx = 1000-300-10 = 690, putting the dialog's right edge 10px inside the container's.
		// With left 100 it fits, and cx = 110.
		int cx = rcContainer.left + sdlg.getWidth() <= sc.x ? rcContainer.left + dlgOffsetX : rcContainer.right - sdlg.getWidth() - dlgOffsetX;
		// Example: height 1920, container top 1750 and bottom 1800, dialog 400 tall: 1800+400 =
		// 2200 > 1920, so cy = 1750-400 = 1350 and the dialog's bottom meets the container's top.
		int cy = rcContainer.bottom + sdlg.getHeight() <= sc.y ? rcContainer.bottom : rcContainer.top - sdlg.getHeight();
		// Show dialog
		Dialog dialog = new KeyAwareDialog(activity, R.style.dialogCustomPositionStyle);
		dialog.setContentView(dialogView);
		// Touching outside cancels it, so it behaves as a dismissible popup.
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y are offsets from the window's top-left corner, which is
		// how cx and cy were computed.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = cx;
		wmlp.y = cy;
		dialog.getWindow().setAttributes(wmlp);
		DialogHolder dlg = new DialogHolder(dialog);
		dlg.show();
		dlg.getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return dlg;
	}

	/**
	 * Defaults to STREAM_MUSIC.
	 */
	public static DialogHolder showViewDialog(Activity activity, View view, String title, String buttonPos, OnClickListener listenerPositive, String buttonNeg, OnClickListener listenerNegative) {
		return showViewDialog(activity, view, title, buttonPos, listenerPositive, buttonNeg, listenerNegative, AudioManager.STREAM_MUSIC);
	}

	/**
	 * Only buttons with a non-null label are added; a volumeStream above 0 sets the volume keys'
	 * stream.
	 */
	public static DialogHolder showViewDialog(Activity activity, View view, String title, String buttonPos, OnClickListener listenerPositive, String buttonNeg,
			OnClickListener listenerNegative, int volumeStream) {
		DialogHolder.Builder builder = new DialogHolder.Builder(activity);
		builder.setView(view);
		builder.setTitle(title);
		if (buttonNeg != null)
			builder.setNegativeButton(buttonNeg, listenerNegative);
		if (buttonPos != null)
			builder.setPositiveButton(buttonPos, listenerPositive);
		DialogHolder dlg = builder.createAndShow();
		if (volumeStream > 0) {
			dlg.getWindow().setVolumeControlStream(volumeStream);
		}

		StatusBarTint.tintStatusBar(activity, dlg.getWindow());

		return dlg;
	}

	/**
	 * Shows a blocking progress overlay; style -1 picks the default translucent white style.
	 * customView is used as given; otherwise layoutId is inflated, and the view with
	 * progressViewId must be a ControlSpriteAnimator, which gets the current progress style and
	 * starts animating. listener is handed to the KeyAwareDialog.
	 */
	public static DialogHolder showProgressDialog(Activity activity, int volumnStream, int style, KeyAwareDialog.KeyListener listener, int layoutId, int progressViewId, View customView) {
		try {
			KeyAwareDialog dialog = new KeyAwareDialog(activity, style == -1 ? R.style.dialogBackWhiteTransparency : style);
			dialog.setKeyListener(listener);
			View progressView;
			if (customView != null) {
				progressView = customView;
			} else {
				progressView = LayoutInflater.from(activity).inflate(layoutId, null);
				ControlSpriteAnimator spriteAnimator = (ControlSpriteAnimator) progressView.findViewById(progressViewId);
				spriteAnimator.setProgressStyle(ProgressStyles.getProgressStyle());
				spriteAnimator.start();
			}
			dialog.setContentView(progressView);
			// Neither the back key nor an outside touch closes it, so it stays until dismissed in
			// code through the returned holder.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			DialogHolder dlg = new DialogHolder(dialog);
			dlg.show();
			if (volumnStream > 0) {
				dlg.getWindow().setVolumeControlStream(volumnStream);
			}

			StatusBarTint.tintStatusBar(activity, dlg.getWindow());

			return dlg;
		} catch (Exception e) {
			AppLog.logError(e);
			return null;
		}
	}

	/**
	 * Alias of showDialogView using its defaults.
	 */
	public static DialogHolder show(Context context, DialogView dialogView) {
		return showDialogView(context, dialogView);
	}

	/**
	 * Alias of the nine-argument showAlert.
	 */
	public static DialogHolder show(Context context, String title, String message, String btnPositive, OnClickListener listenerPositive,
			String btnNeutral, OnClickListener listenerNeutral, String btnNegative, OnClickListener listenerNegative) {
		return showAlert(context, title, message, btnPositive, listenerPositive, btnNeutral, listenerNeutral, btnNegative, listenerNegative);
	}

	public static DialogHolder showDialogView(Context context, DialogView dialogView) {
		return showDialogView(context, dialogView, AudioManager.STREAM_MUSIC);
	}

	/**
	 * Uses the dark dialog style by default.
	 */
	public static DialogHolder showDialogView(Context context, DialogView dialogView, int volumeStream) {
		return showDialogView(context, dialogView, R.style.dialogBackDark, volumeStream);
	}

	/**
	 * requestWindowFeature has to come before setContentView, as Android requires. The DialogView
	 * is given the dialog before initialize, so initialize can already reach it.
	 */
	public static DialogHolder showDialogView(Context context, DialogView dialogView, int style, int volumeStream) {

		KeyAwareDialog dialog = new KeyAwareDialog(context, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialogView.setAlertDialog(dialog);
		dialogView.initialize();
		DialogHolder dlg = new DialogHolder(dialog);
		dlg.show();
		Window window = dialog.getWindow();
		// The window is checked for null before the stream is set; the stream is set only when
		// above 0.
		if (volumeStream > 0 && window != null) {
			window.setVolumeControlStream(volumeStream);
		}

		StatusBarTint.tintStatusBar(context, window);

		return dlg;
	}

	/**
	 * On tablets, wraps the context in the Holo light dialog theme so dialogs built from it take
	 * that styling; on other devices the same context comes back unchanged.
	 */
	public static Context applyDialogTheme(Context context){
		if (AppInfo.ActivityHelper.isTablet())
			return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		return context;
	}
	
	/**
	 * Receives the EditText's text when the input dialog's positive button is pressed.
	 */
	public interface InputCallback {
		void onInput(String value);
	}
}
