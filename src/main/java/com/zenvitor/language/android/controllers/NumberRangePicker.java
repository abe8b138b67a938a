/*
 * Drives two number pickers that choose a from-to range between minValue and maxValue, with an
 * optional not-set entry at the low end of from and the high end of to. The pickers hold indexes
 * into displayed string arrays. getRange and setRange convert between those indexes and real
 * values, using -1 for not set, and the change listener keeps from no greater than to.
 */
package com.zenvitor.language.android.controllers;

import android.util.Pair;
import android.view.View;
import android.widget.NumberPicker;

import com.zenvitor.language.android.R;

public class NumberRangePicker implements NumberPicker.OnValueChangeListener {
	private final int minValue;
	private final int maxValue;
	private final boolean hasNotSet;
	private NumberPicker fromPicker;
	private NumberPicker toPicker;
	private final View rootView;

	public View getRootView() {
		return rootView;
	}

	public NumberRangePicker(View rootView, int minValue, int maxValue, boolean hasNotSet) {
		this.rootView = rootView;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.hasNotSet = hasNotSet;

		findPickers();
		setupPickers();
	}

	private void findPickers() {
		fromPicker = (NumberPicker) rootView.findViewById(R.id.numFrom);
		toPicker = (NumberPicker) rootView.findViewById(R.id.numTo);
	}

	private void setupPickers() {
		int notSetOffset = hasNotSet ? 1 : 0;
		// Each array holds every value from min to max plus one not-set slot. For min 18 and max
		// 20 with hasNotSet, from is [not set, 18, 19, 20] and to is [18, 19, 20, not set].
		String[] fromValues = new String[maxValue + 1 - minValue + notSetOffset];
		String[] toValues = new String[maxValue + 1 - minValue + notSetOffset];

		for (int i = minValue, index = 0; i <= maxValue; i++, index++) {
			String strValue = String.valueOf(i);
			fromValues[index + notSetOffset] = strValue;
			toValues[index] = strValue;
		}
		//Add 'not set' value
		if(hasNotSet) {
			fromValues[0] = rootView.getContext().getString(R.string.not_set);
			toValues[toValues.length - 1] = fromValues[0];
		}

		fromPicker.setDisplayedValues(fromValues);
		fromPicker.setMinValue(0);
		fromPicker.setMaxValue(fromValues.length - 1);
		fromPicker.setWrapSelectorWheel(false);
		fromPicker.setValue(0);

		toPicker.setDisplayedValues(toValues);
		toPicker.setMinValue(0);
		toPicker.setMaxValue(toValues.length - 1);
		toPicker.setWrapSelectorWheel(false);
		toPicker.setValue(toValues.length - 1);

		fromPicker.setOnValueChangedListener(this);
		toPicker.setOnValueChangedListener(this);

		initPicker(fromPicker);
		initPicker(toPicker);
	}

	public Pair<Integer, Integer> getRange() {
		int from = fromPicker.getValue();
		int to = toPicker.getValue();
		if(hasNotSet) {
			if (from == 0)
				from = -1;
			// With those example arrays, from index 2 gives 2 + 18 - 1 = 19, and to index 3 equals
			// max - min + 1, so it becomes -1.
			if (to == maxValue - minValue + 1)
				to = -1;
			if (from != -1)
				from += minValue - 1;
			if (to != -1)
				to += minValue;
		}
		else {
			from += minValue;
			to += minValue;
		}
		return new Pair<Integer, Integer>(from, to);
	}

	public void setRange(int from, int to) {
		if(hasNotSet) {
			if (from < 0)
				fromPicker.setValue(0);
			else
				fromPicker.setValue(from - minValue + 1);
			if (to < 0)
				toPicker.setValue(maxValue - minValue + 1);
			else
				toPicker.setValue(to - minValue);
		}
		else {
			fromPicker.setValue(from - minValue);
			toPicker.setValue(to - minValue);
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if(picker.getId() == fromPicker.getId()) {
			int offset = hasNotSet ? 1 : 0;
			int oldValue = toPicker.getValue();
			// The offset maps a from index to the to index of the same number. Moving from to 20
			// (index 3) gives to index 2, and to is raised to that only if it is lower.
			newVal -= offset;
			if(newVal > oldValue)
				toPicker.setValue(newVal);

		} else {
			int offset = hasNotSet ? 1 : 0;
			int oldValue = fromPicker.getValue();
			newVal += offset;
			if(oldValue > newVal)
				fromPicker.setValue(newVal);
		}
	}

	private void initPicker(NumberPicker picker) {
	}
}
