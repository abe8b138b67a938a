/*
 * Bottom-sheet list picker for country phone codes that adds nothing to BottomSheetListPicker.
 */
package com.zenvitor.language.android.wallet.activate;

import android.content.Context;

import com.zenvitor.language.android.adapters.AdapterCountryPhone;
import com.zenvitor.language.android.controllers.BottomSheetListPicker;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class CountryPhoneController extends BottomSheetListPicker {

    public CountryPhoneController(Context context, ProfileSession profile, String title, PickerCallback callback,
                                  AdapterCountryPhone adapter) {
        // The base constructor takes the adapter before the callback, the reverse of this
        // constructor's order.
        super(context, profile, title, adapter, callback);
    }
}
