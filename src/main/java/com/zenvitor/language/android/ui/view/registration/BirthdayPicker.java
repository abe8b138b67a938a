/*
 * Lets the user pick a birth date by tapping a row that opens a themed date picker dialog, then
 * shows the chosen date and a matching zodiac icon. A confirmed date that differs from the stored
 * one is logged to analytics, stored through updateDate and passed to the DateChangeListener.
 * updateDate can also be called directly to prefill the row without notifying the listener. The
 * dialog holder is kept in a field only while the dialog is open.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.zodiac.Zodiac;
import com.zenvitor.language.android.help_classes.zodiac.ZodiacSign;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BirthdayPicker  implements View.OnClickListener {
	private View view;
	private TextView label;
	private TextView dateText;
	private ImageView zodiacIcon;
	private DateChangeListener listener;
	private DialogHolder dialog;
	/**
	 * Null until a date is confirmed in the dialog or passed to updateDate; while null, the dialog
	 * opens on BirthDate.getDefault().
	 */
	private BirthDate birthDate;

	public BirthdayPicker(View view, DateChangeListener listener) {
		this.view = view;
		this.listener = listener;
		zodiacIcon = (ImageView) view.findViewById(R.id.imgZodiac);
		label = (TextView) view.findViewById(R.id.tVBirthday);
		dateText = (TextView) view.findViewById(R.id.tVBirthdayDate);
		view.findViewById(R.id.rLBirthdayPicker).setOnClickListener(this);

	}

	private BirthDate getBirthDate() {
		return birthDate;
	}

	@SuppressWarnings("deprecation")
	private void showDialog(BirthDate date) {
		// The default only preselects the dialog; birthDate stays unset until a date is confirmed.
		if(date == null)
			date = BirthDate.getDefault();

        try {
            DatePickerDialog d = new DatePickerDialog(DialogHelper.applyDialogTheme(view.getContext()), R.style.DialogPicker, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    BirthDate old = getBirthDate();
                    BirthDate date = new BirthDate(year, month, day);

					// Confirming the same year, month and day as the stored date does nothing, so
					// no analytics event is sent and the listener is not called.
					if(old != null && old.getYear() == date.getYear() && old.getMonth() == date.getMonth() && old.getDay() == date.getDay())
						return;

					Map<String, String> map = new HashMap<String, String>();
					map.put("Action", "Date Changed");
					Analytics.logEventWithParams("Optional Full Reg Page 1",map);

                    updateDate(date);
                    getListener().onDateChanged(date);
                }
            }, date.getYear(), date.getMonth(), date.getDay());

            dialog = new DialogHolder(d);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Drops the holder reference once the dialog closes, whether it was confirmed or
            // cancelled.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                }
            });

            // The latest selectable date is today minus six years, so a later birth date cannot be
            // chosen.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -6);
            d.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -90);
            // The earliest selectable date is one second before the point exactly 90 years back
            // from now.
            d.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000L);
        }
        catch (Exception e) {
            AppLogger.logThrowable(e);
            dialog = null;
        }
    }

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.rLBirthdayPicker) {
			showDialog(getBirthDate());
		}
	}

	public interface DateChangeListener {
		void onDateChanged(BirthDate date);
	}

	/**
	 * A null date leaves both the row and the stored date unchanged. The label switches from its
	 * prompt state to the birthday text and gray color. When no zodiac sign is found, the previous
	 * icon stays in place.
	 */
	public void updateDate(BirthDate date) {
		if(date == null)
			return;

		birthDate = date;

		label.setText(R.string.birthday);
		label.setTextColor(AppUtils.getColorById(R.color.lrp_gray19));
		dateText.setText(date.toString());

		// Calendar months are zero-based
		ZodiacSign sign = Zodiac.fromMonthDay(date.getMonth() + 1, date.getDay());
		if(sign != null) {
			zodiacIcon.setImageResource(Zodiac.getIconResId(sign));
		}
	}

	private DateChangeListener getListener() {
		return listener;
	}
}
