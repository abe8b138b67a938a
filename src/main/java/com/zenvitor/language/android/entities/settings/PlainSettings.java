/*
 * AbstractSettings with no keys of its own; create passes a new instance, the dispatcher and
 * params to attach.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;

public class PlainSettings extends AbstractSettings {
    public static PlainSettings create(Dispatcher handler, String params) {
		return attach(new PlainSettings(), handler, params);
	}
}
