/*
 * Adapts an IGooglePlace search result for the chat's place list and for the moment model. The
 * title and subtitle getters feed getFullDescription, toMomentPlace copies the place's fields into
 * a new Place, and toMomentLocation pairs the place's coordinates with that description.
 * Subclasses override the getters and the item type, so every description built here goes through
 * the overridable getters rather than straight to the wrapped place.
 */
package com.zenvitor.language.android.chatitem.places;

import android.text.TextUtils;

import com.zenvitor.language.android.rest.request.geo_google.IGooglePlace;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.GeoViewport;
import com.zenvitor.moment.model.Place;

import java.util.ArrayList;

public class GooglePlaceItem {
    private final IGooglePlace place;

    public GooglePlaceItem(IGooglePlace place) {
        this.place = place;
    }

    public String getTitle() {
        return place.getTitle();
    }

    public String getSubtitle() {
        return place.getSecondaryText();
    }

    public Place toMomentPlace() {
        Place momentPlace = new Place();
        momentPlace.setName(place.getTitle());
        momentPlace.setPid(place.getPlaceID());
        momentPlace.setAddress(place.getFormattedAddress());
        momentPlace.setGeo(new GeoViewport(place.getGeometry()));
        momentPlace.setVic(place.getVicinity());
        momentPlace.setTz(place.getUtcOffset());

        // The components are copied into a new list, so later edits to the Place's list do not
        // reach the wrapped place's list.
        ArrayList addresses = place.getAddressComponents();
        momentPlace.setAddresses(new ArrayList(addresses));
        momentPlace.setTps(place.getTypes());
        return momentPlace;
    }

    public GeoAddress toMomentLocation() {
        GeoAddress location = new GeoAddress(place.getGeometry().getLocation());
        location.setAddress(getFullDescription());
        return location;
    }

    public String getFullDescription() {
        String subtitle = getSubtitle();
        StringBuilder sb = new StringBuilder(getTitle());
        // Example: title "Cafe" and subtitle "Main St" give "Cafe, Main St"; a null or empty
        // subtitle leaves just "Cafe".
        if (!TextUtils.isEmpty(subtitle))
            sb.append(String.format(", %s", subtitle));
        return sb.toString();
    }

    public IGooglePlace getPlace() {
        return place;
    }

    public int getItemType() {
        return 0;
    }
}
