/*
 * Holds the three flag sets for one quiz choice and converts them to and from a key/value string
 * under the keys shw1, shw2 and aud. create makes a new entry and attaches it to a dispatcher with
 * an initial string. copyOf creates an empty attached entry and then takes over another entry's
 * flag values. QuizBoxEntity stores a list of these entries and serializes each one into its own
 * map.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public class ChoiceEntry extends ParametersBase {
	private static final ParamsSerializer codec = new ParamsSerializer(":", "|");

	@Override
	protected ParamsSerializer getSeparators() {
		return codec;
	}
	
	// ----------------------------------------- properties ---------------------------------------
	private FlagSet showFirst, showSecond, audio;
	
	// ----------------------------- override ---------------------------------
	@Override
	public String serialize(int intVer, FullMode modeVersion) {
		Map<String, String> mapProperties = new HashMap<String, String>();
		addExtras(mapProperties, intVer, modeVersion);
		// Each flag set is written as its int value, with FlagSet.NONE's value passed as the
		// default, which is the same value reset assigns.
		writeValue(mapProperties, "shw1", showFirst.value, FlagSet.NONE.value);
		writeValue(mapProperties, "shw2", showSecond.value, FlagSet.NONE.value);
		writeValue(mapProperties, "aud", audio.value, FlagSet.NONE.value);
		// The revision passed along is getVersion3(), and parse compares against that same
		// revision, so output written here is read back by this class.
		return ParamsSerializer.serialize(getVersion3(), mapProperties, intVer);
	}

	@Override
	protected void parse(String strValue) {
		int intVer = getSeparators().parseRevision(strValue);
		setVersion(intVer);
		
		// A revision above getVersion3() leaves all three fields untouched; a key missing from a
		// revision-1 string falls back to NONE.
		if (getVersion() <= getVersion3()) {
			Map<String, String> mapProperties = getSeparators().parse(strValue);
			// Only revision 1 has a known layout; a lower revision gets its map decoded but no
			// fields assigned.
			if (getVersion() == 1) {
				showFirst = FlagSet.of(readValue(mapProperties, "shw1", FlagSet.NONE.value, Integer.class));
				showSecond = FlagSet.of(readValue(mapProperties, "shw2", FlagSet.NONE.value, Integer.class));
				audio = FlagSet.of(readValue(mapProperties, "aud", FlagSet.NONE.value, Integer.class));
			}
		}
	}

	@Override
	protected void reset() {
		// Every field is set to NONE here, so serialize has non-null flag sets to read even when
		// the entry never parsed any values.
		showFirst = FlagSet.NONE;
		showSecond = FlagSet.NONE;
		audio = FlagSet.NONE;
	}
	
	public int getVersion3() {
		return 1;
	}

	/**
	 * The empty string is passed as the initial value, so what the new entry holds depends on how
	 * attach handles an empty value.
	 */
	public static ChoiceEntry create(Dispatcher objDispatcher) {
		return create(objDispatcher, "");
	}

	public static ChoiceEntry create(Dispatcher objDispatcher, String strValue) {
		return attach(new ChoiceEntry(), objDispatcher, strValue);
	}

	// ------------------------- copy entity -----------------------------
	public static ChoiceEntry copyOf(Dispatcher objDispatcher, ChoiceEntry objItem) {
		// The flag-set objects are assigned directly, so the copy and the source refer to the same
		// FlagSet instances.
		ChoiceEntry objChoiceEntry = create(objDispatcher);
		objChoiceEntry.audio = objItem.audio;
		objChoiceEntry.showFirst = objItem.showFirst;
		objChoiceEntry.showSecond = objItem.showSecond;
		return objChoiceEntry;
	}
}
