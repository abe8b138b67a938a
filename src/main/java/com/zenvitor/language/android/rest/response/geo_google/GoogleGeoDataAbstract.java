/*
 * Base for parsed geo payloads: it classifies the status text that subclasses supply as success or
 * denial. The default getters return null lists and an empty status, so a subclass that overrides
 * nothing is neither OK nor denied.
 */
package com.zenvitor.language.android.rest.response.geo_google;

import com.zenvitor.language.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.language.android.rest.request.geo_google.GooglePlace;

import java.util.ArrayList;

public abstract class GoogleGeoDataAbstract {

    private static final String STATUS_OK = "OK";
    private static final String STATUS_DENIED = "REQUEST_DENIED";
    private static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    
    public GoogleGeoDataAbstract() {
    }
    
    public ArrayList<GoogleAutoPlace> getAutoPlaces() {
    	return null;
    }

    public GooglePlace getPlaceDetails() {
    	return null;
    }
    
    public ArrayList<GooglePlace> getPlaces() {
    	return null;
    }

    public boolean isOK() {
    	final String result = getStatus();
    	// "OK" matches in any case but "ZERO_RESULTS" matches only exactly. So "ok" passes and
    	// "zero_results" does not, and a response with no results still counts as success.
    	return STATUS_OK.equalsIgnoreCase(result) || STATUS_ZERO_RESULTS.equals(result);
    }

    public boolean isDenied() {
    	final String result = getStatus();
    	return STATUS_DENIED.equalsIgnoreCase(result);
    }
    
    public String getStatus() {
    	return "";
    }
}
