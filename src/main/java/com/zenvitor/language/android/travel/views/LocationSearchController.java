/*
 * Runs a type-ahead area search for one location level and shows the hits in a list that is
 * inflated from a view stub on first use. An empty query clears the list. Any other query sends a
 * request scoped by the current selection's country, province and city, and the answer is applied
 * only if it matches the latest query. Tapping a row writes the item into the matching level of
 * the shared selection and reports the whole selection to the listener. setSelection must be
 * called before any non-empty search or click, because both read the selection.
 */
package com.zenvitor.language.android.travel.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.adapters.AdapterTravelSearchArea;
import com.zenvitor.language.android.travel.api.SearchAreaRequest;
import com.zenvitor.language.android.travel.api.LocationSearchResponse;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;
import com.zenvitor.language.android.travel.tasks.CountryRequestTask;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchController extends ServiceBase implements AdapterView.OnItemClickListener {

    private final Context context;
    private final OnSelectionChangedListener listener;
    private final View emptyView;
    private final ViewStub listStub;
    /**
     * Decides which result groups are read from a response, and turns on row icons only for
     * COUNTRY.
     */
    private final ActivityTravelLocation.LocationLevel level;
    private ListView listView;
    private AdapterTravelSearchArea adapter;
    /**
     * The latest query; responses whose keywords differ from it are dropped.
     */
    private String query;
    private LocationSelection selection;

    public LocationSearchController(Context context, ProfileSession profile,
        OnSelectionChangedListener listener, View emptyView, ViewStub listStub,
        ActivityTravelLocation.LocationLevel level)
    {
        super(profile);
        this.context = context;
        this.listener = listener;
        this.emptyView = emptyView;
        this.listStub = listStub;
        this.level = level;
    }

    /**
     * getAdapter and getListView both build through ensureViews, which sets both fields together.
     */
    private AdapterTravelSearchArea getAdapter() {
        if (adapter == null) {
            ensureViews();
        }
        return adapter;
    }

    private ListView getListView() {
        if (listView == null) {
            ensureViews();
        }
        return listView;
    }

    /**
     * A ViewStub can be inflated only once, so this must run only while the fields are still null;
     * the null checks in the two getters keep that.
     */
    private void ensureViews() {
        adapter = new AdapterTravelSearchArea(context, getProfile(), R.layout.control_icontext_next,
                level == ActivityTravelLocation.LocationLevel.COUNTRY ? true : false);

        listView = (ListView) listStub.inflate();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void search(String query) {
        this.query = query;
        // An empty or null query shows the empty view and clears the list straight away without
        // sending any request.
        if (TextUtils.isEmpty(this.query)) {
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            getAdapter().setItems(new ArrayList<AreaItem>());
            return;
        }

        // The request carries the resolved language, the query, the selection's country code and
        // its province and city English names. Each of these location values is null when that
        // level is unset.
        new CountryRequestTask() {
            @Override
            protected void onPostExecute(LocationSearchResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(LocationSearchResponse response) {
                super.onPostExecute(response);
                // A null, failed or unsuccessful response leaves the current list and views
                // unchanged.
                if (response == null)
                    return;
                try {
                    if (!response.isSuccessful() || !response.isSuccess()) {
                        return;
                    }

                    // Ignore results that belong to an outdated query
                    if (response.getKeywords().compareTo(LocationSearchController.this.query) != 0)
                        return;

                    // Only a current, successful answer swaps the empty view for the list.
                    emptyView.setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);

                    List<AreaItem> items = new ArrayList<>();
                    switch (level) {
                        case COUNTRY:
                            response.addCountries(items);
                        case PROVINCE:
                            response.addProvinces(items);
                        case CITY:
                            response.addCities(items);
                        case CITY_COUNTY:
                            response.addCounties(items);
                    }
                    // Replaces the adapter's items with the collected list, which may be empty.
                    getAdapter().setItems(items);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new SearchAreaRequest(getProfile(),
                LanguageHelper.resolveLanguage((ProfileContext) getProfile()), query)
                .setCountry(selection.getCountryName())
                .setProvince(selection.getProvinceName())
                .setCity(selection.getCityName()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter field directly; a click can only come from the list, which exists only
        // after ensureViews has set the adapter.
        AreaItem item = adapter.getItemAt(position);

        select(item);
    }

    /**
     * Sets only the level that matches the item and leaves the other levels as they were. It then
     * passes the same selection object to the listener, if there is one.
     */
    private void select(AreaItem item) {
        switch (item.getAreaLevel()) {
            case Country:
                selection.setCountry(((CountryItem) item));
                break;
            case Province:
                selection.setProvince(((ProvinceItem) item));
                break;
            case City:
                selection.setCity(((CityItem) item));
                break;
            case CityCounty:
                selection.setCityCounty(((CityCountyItem) item));
                break;
        }

        if (listener != null) {
            listener.onSelectionChanged(selection);
        }
    }

    /**
     * The controller keeps this reference and writes into it, so changes made by clicks are seen
     * by anyone else holding the same selection.
     */
    public void setSelection(LocationSelection selection) {
        this.selection = selection;
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged(LocationSelection result);
    }
}
