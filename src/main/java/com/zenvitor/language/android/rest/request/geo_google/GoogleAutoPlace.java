package com.zenvitor.language.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One prediction of a Places autocomplete reply. It carries only the id and the texts; the rest
 * of the place comes from a details request.
 */
public class GoogleAutoPlace implements IGooglePlace {
    @SerializedName("place_id")
    private String placeId;

    @SerializedName("description")
    private String description;

    @SerializedName("structured_formatting")
    private Formatting formatting;

    @SerializedName("types")
    private List<String> types;

    @Override
    public String getPlaceID() {
        return placeId;
    }

    @Override
    public String getTitle() {
        return formatting != null && formatting.mainText != null ? formatting.mainText : description;
    }

    @Override
    public String getSecondaryText() {
        return formatting != null ? formatting.secondaryText : null;
    }

    @Override
    public String getFormattedAddress() {
        return description;
    }

    @Override
    public String getVicinity() {
        return null;
    }

    @Override
    public int getUtcOffset() {
        return 0;
    }

    @Override
    public GooglePlace.Geometry getGeometry() {
        return null;
    }

    @Override
    public ArrayList<GooglePlace.AddressComponent> getAddressComponents() {
        return null;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }

    /**
     * "structured_formatting": the main text (the place) and the secondary text (where it is).
     */
    private static class Formatting {
        @SerializedName("main_text")
        private String mainText;

        @SerializedName("secondary_text")
        private String secondaryText;
    }
}
