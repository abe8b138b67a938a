package com.zenvitor.language.android.travel.fragments;

import android.content.Context;
import android.widget.Adapter;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.adapters.AdapterTravelCity;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.List;

/**
 * City level of location picking: the province level's screen (searchable list, chip for the
 * current selection) over the cities, forwarding every choice to CityPickListener.
 */
public class FragmentTPCity extends FragmentTPProvince {

    @Override
    protected SectionalListView.SectionalListAdapter createAdapter(Context context) {
        return new AdapterTravelCity(context, LanguageHelper.getProfileLanguage(), R.layout.control_icontext_next);
    }

    @Override
    protected ActivityTravelLocation.LocationLevel getLevel() {
        return ActivityTravelLocation.LocationLevel.CITY;
    }

    @Override
    protected void choose(LocationSelection selection, Adapter adapter, int position) {
        selection.setCity(((AdapterTravelCity)adapter).getItemAt(position));
    }

    public void setListener(CityPickListener value) {
        super.setListener(value);
    }

    public void setSelection(LocationSelection selectedLocation) {
        setSelectedLocation(selectedLocation);
    }

    public void setCities(List<CityItem> cities) {
        setItems(cities);
    }

    public static interface CityPickListener extends ProvinceSelectionListener {
        void onLocationChosen(LocationSelection pointLocation);
        void onLocationDetailChosen(LocationSelection selectedLocation, AreaItem item);
        void onLocationBack(LocationSelection pointLocation);

        default void onLocationSelected(LocationSelection pointLocation) { onLocationChosen(pointLocation); }
        default void onSectionSelected(LocationSelection selectedLocation, AreaItem item) { onLocationDetailChosen(selectedLocation, item); }
        default void onBackRequested(LocationSelection pointLocation) { onLocationBack(pointLocation); }
    }
}
