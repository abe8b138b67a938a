/*
 * A place-list row that carries its own title, subtitle and numeric type instead of a search
 * result. It passes no place to the base class, answers with its stored strings, reports item type
 * 1 against the base's 0, and produces no Place.
 */
package com.zenvitor.language.android.chatitem.places;

import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.Place;

public class PlaceSuggestion extends GooglePlaceItem {
    private final int type;
    private String title;
    private String subtitle;
    private GeoAddress location;

    public PlaceSuggestion(int type) {
        super(null);
        this.type = type;
    }

    /**
     * The setters return this so a row can be built in one chained expression; the inherited
     * getFullDescription then joins these stored values.
     */
    public PlaceSuggestion setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaceSuggestion setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public Place toMomentPlace() {
        return null;
    }

    @Override
    public GeoAddress toMomentLocation() {
        return location;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public int getType() {
        return type;
    }
}
