package com.zenvitor.language.android.rest.request.geo_google;

import java.util.ArrayList;
import java.util.List;

/**
 * A place from the Google Places API: a prediction (autocomplete) or a full place (search,
 * details, reverse geocoding). A prediction has no geometry, address or time zone.
 */
public interface IGooglePlace {
    String getPlaceID();

    String getTitle();

    String getSecondaryText();

    String getFormattedAddress();

    String getVicinity();

    int getUtcOffset();

    GooglePlace.Geometry getGeometry();

    ArrayList<GooglePlace.AddressComponent> getAddressComponents();

    List<String> getTypes();
}
