/*
 * Defines fixed, ordered lists of FlagSet values as shared constants and compares lists element by
 * element in order. equals delegates to matches, and toString joins the elements' own strings with
 * no separator.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.FlagSet;

import java.util.ArrayList;

public class ValueList extends ArrayList<FlagSet> {
	public static final ValueList presetA;
	public static final ValueList presetB;
	public static final ValueList presetC;
	public static final ValueList presetD;
	public static final ValueList presetE;
	public static final ValueList presetF;
	public static final ValueList presetG;
	public static final ValueList presetH;
	public static final ValueList presetI;
	public static final ValueList presetJ;
	public static final ValueList presetK;
	public static final ValueList presetL;
	
	/**
	 * Adds the given flag sets in argument order and keeps duplicates, as presetB shows with BIT0
	 * at both ends.
	 */
	public ValueList(FlagSet...values) {
		for(FlagSet fs : values) add(fs);  
	}
	
	private static final FlagSet[] _presetA = { FlagSet.BIT0, FlagSet.BIT1_BIT2 };
	private static final FlagSet[] _presetB = { FlagSet.BIT0, FlagSet.BIT1_BIT2, FlagSet.BIT0 };
	private static final FlagSet[] _presetC = { FlagSet.BIT1_BIT2, FlagSet.BIT0 };
	private static final FlagSet[] _presetD = { FlagSet.BIT0 };
	private static final FlagSet[] _presetE = { FlagSet.BIT2 };
	private static final FlagSet[] _presetF = { FlagSet.BIT2, FlagSet.BIT0 };
	private static final FlagSet[] _presetG = { FlagSet.NONE };
	private static final FlagSet[] _presetH = { FlagSet.BIT19 };
	/**
	 * Presets I, J, K and L each hold a single FlagSet, obtained by passing the result of combine
	 * or combineAll on the listed bits to FlagSet.of.
	 */
	private static final FlagSet[] _presetI = { FlagSet.of(FlagSet.BIT2.combineAll(FlagSet.BIT3, FlagSet.BIT8)) };
	private static final FlagSet[] _presetJ = { FlagSet.of(FlagSet.BIT2.combineAll(FlagSet.BIT3, FlagSet.BIT8, FlagSet.BIT7)) };
	private static final FlagSet[] _presetK1 = { FlagSet.of(FlagSet.BIT0.combine(FlagSet.BIT5)) };
	private static final FlagSet[] _presetL1 = { FlagSet.of(FlagSet.BIT0.combineAll(FlagSet.BIT5, FlagSet.BIT4)) };
	static {
		presetA = new ValueList(_presetA);
		presetB = new ValueList(_presetB);
		presetC = new ValueList(_presetC);
		presetD = new ValueList(_presetD);
		presetE = new ValueList(_presetE);
		presetF = new ValueList(_presetF);
		presetG = new ValueList(_presetG);
		presetH = new ValueList(_presetH);
		presetI = new ValueList(_presetI);
		presetJ = new ValueList(_presetJ);
		presetK = new ValueList(_presetK1);
		presetL = new ValueList(_presetL1);
	}
	
	@Override
	public boolean equals(Object o) {
		// Only another ValueList can be equal; a plain ArrayList with the same elements is not.
		if (!(o instanceof ValueList)) return false;
		return matches((ValueList)o);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(FlagSet fs : this) sb.append(fs.toString());
		return sb.toString();
	}
	
	public boolean matches(ValueList values) {
		// Null or a different size fails at once, and two empty lists match. Elements are paired
		// by index, so presetA and presetC, which hold the same two sets in opposite order, are
		// compared BIT0 against BIT1_BIT2 first.
		if (values == null || values.size() != size()) return false;
		boolean result = true;
		for (int i = 0; i < size(); i ++) {
			result = values.get(i).isSame(get(i));
			if (!result) break;
		}
		return result;
	}
}
