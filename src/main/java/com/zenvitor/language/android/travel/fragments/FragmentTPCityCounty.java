package com.zenvitor.language.android.travel.fragments;

import android.content.Context;
import android.widget.Adapter;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.adapters.AdapterTravelCityCounty;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.List;

/**
 * County level of location picking: the city level's screen over the counties, forwarding every
 * choice to CityCountyPickListener.
 */
public class FragmentTPCityCounty extends FragmentTPCity {

    @Override
    protected SectionalListView.SectionalListAdapter createAdapter(Context context) {
        return new AdapterTravelCityCounty(context, LanguageHelper.getProfileLanguage(), R.layout.control_icontext_next);
    }

    @Override
    protected ActivityTravelLocation.LocationLevel getLevel() {
        return ActivityTravelLocation.LocationLevel.CITY_COUNTY;
    }

    @Override
    protected void choose(LocationSelection selection, Adapter adapter, int position) {
        selection.setCityCounty(((AdapterTravelCityCounty)adapter).getItemAt(position));
    }

    public void setCityCounties(List<CityCountyItem> cityCounties) {
        setItems(cityCounties);
    }

    public static interface CityCountyPickListener extends CityPickListener {
    }
}
