/*
 * Keeps a count, a completion state, a timestamp and a custom string, persisted as a versioned
 * string with ":" and "|" separators. Timestamps are written and read in UTC at whole-second
 * precision. serialize takes the custom text from customSource when one is set, otherwise from the
 * stored field.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.StringResolver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

public class ReviewRecord extends ParametersBase {
	private static final ParamsSerializer codec = new ParamsSerializer(":", "|");
	@Override
	protected ParamsSerializer getSeparators() {
		return codec;
	}

	public int getVersion10() {
		return 1;
	}
	
	private int count;
	private Date date;
	private ChatEnums.CompletionState state;
	private String custom;
	private StringResolver customSource;
	
	@Override
	protected void parse(String value) {
		int ver = getSeparators().parseRevision(value);
		// The version is recorded before the check, so an unsupported newer revision is still
		// remembered even though no fields are read.
		setVersion(ver);
		if (getVersion10() >= ver) {
			Map<String, String> params = getSeparators().parse(value);
			switch (ver)
			{
				case 1:
					count = readValue(params, "Count", 0, Integer.class);
					state = readValue(params, "State", ChatEnums.CompletionState.NEVER, ChatEnums.CompletionState.class);
					// A missing Date key leaves the current date unchanged; an unparsable one is
					// replaced by the present time.
					if (params.containsKey("Date")) {
						SimpleDateFormat dateParser = createDateFormat();
						try {
							date = dateParser.parse(params.get("Date"));
						} catch (ParseException e) {
							updateDate();
						}
					}
					custom = params.containsKey("Custom") ? params.get("Custom") : "";
					break;
			}
		}
	}
	
	@Override
	protected void reset() {
		count = 0;
		state = ChatEnums.CompletionState.NEVER;
		updateDate();
		custom = "";
	}

	@Override
	public String serialize(int index, ChatEnums.FullMode fullMode) {
		Map<String, String> params = new HashMap<String, String>();
		addExtras(params, index, fullMode);
		writeValue(params, "Count", count, 0);
		writeValue(params, "State", state, ChatEnums.CompletionState.NEVER);
		// The pattern has no milliseconds field, so a time 750 ms past a whole second is written
		// as that second alone, matching what updateDate stores.
		writeValue(params, "Date", createDateFormat().format(date), "");
		String custom = null;
		if (customSource != null)
			custom = customSource.resolve(index + 1, fullMode);
		else
			custom = this.custom;
		
		// Custom is written only when non-empty; a resolver gets the index one deeper than this
		// record.
		if (custom != null && !custom.isEmpty())
			writeValue(params, "Custom", custom, "");
		return ParamsSerializer.serialize(getVersion10(), params, index);
	}
	
	private static SimpleDateFormat createDateFormat() {
		// A new formatter fixed to UTC is built on every call, so written and parsed text does not
		// depend on the device time zone and no SimpleDateFormat instance is shared between calls.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
        format.setTimeZone(tz);
		return format;
	}
	
	// Sets the current time, truncated to whole seconds by a format/parse round trip.
	private boolean updateDate() {
		boolean success = false;
		SimpleDateFormat df = createDateFormat();
		String source = df.format(new Date());
		try {
			date = df.parse(source);
			success = true;
		} catch (ParseException e) {
			date = new Date();
		}
		return success;
	}
}
