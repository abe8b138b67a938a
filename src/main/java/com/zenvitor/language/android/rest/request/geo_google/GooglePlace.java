package com.zenvitor.language.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.moment.data.address.GeoAware;
import com.zenvitor.moment.data.address.LatLngBounds;
import com.zenvitor.moment.data.address.PlaceName;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of a Places search, details or reverse-geocoding reply, read by Gson.
 */
public class GooglePlace implements IGooglePlace {
    @SerializedName("place_id")
    private String placeId;

    @SerializedName("name")
    private String name;

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("vicinity")
    private String vicinity;

    @SerializedName("utc_offset")
    private int utcOffset;

    @SerializedName("geometry")
    private Geometry geometry;

    @SerializedName("address_components")
    private ArrayList<AddressComponent> addressComponents;

    @SerializedName("types")
    private List<String> types;

    @Override
    public String getPlaceID() {
        return placeId;
    }

    /**
     * The place name; a geocoding result has none and gives its formatted address instead.
     */
    @Override
    public String getTitle() {
        return name != null ? name : formattedAddress;
    }

    @Override
    public String getSecondaryText() {
        return vicinity != null ? vicinity : formattedAddress;
    }

    @Override
    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    @Override
    public String getVicinity() {
        return vicinity;
    }

    @Override
    public int getUtcOffset() {
        return utcOffset;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public ArrayList<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public void setAddressComponents(ArrayList<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }

    /**
     * "geometry": the place's point and the viewport around it.
     */
    public static class Geometry implements GeoAware {
        @SerializedName("location")
        private GooglePlaceLocation location;

        @SerializedName("viewport")
        private Viewport viewport;

        @Override
        public GooglePlaceLocation getLocation() {
            return location;
        }

        @Override
        public LatLngBounds getViewPort() {
            return viewport;
        }
    }

    public static class Viewport implements LatLngBounds {
        @SerializedName("northeast")
        private GooglePlaceLocation northEast;

        @SerializedName("southwest")
        private GooglePlaceLocation southWest;

        @Override
        public GooglePlaceLocation getNorthEast() {
            return northEast;
        }

        @Override
        public GooglePlaceLocation getSouthWest() {
            return southWest;
        }
    }

    /**
     * One entry of "address_components".
     */
    public static class AddressComponent implements PlaceName {
        @SerializedName("long_name")
        private String longName;

        @SerializedName("short_name")
        private String shortName;

        @SerializedName("types")
        private List<String> types;

        @Override
        public String getLongName() {
            return longName;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public List<String> getTypes() {
            return types;
        }
    }
}
