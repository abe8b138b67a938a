/*
 * Wraps Android location services behind one lazily created LocationResolver. The resolver turns a
 * Location into an AddressInfo using Geocoder, checks whether the GPS or network provider is
 * enabled, and picks the most accurate cached fix across providers. Failures are logged or
 * swallowed rather than thrown. Callers get null, false or the last successful address instead.
 */
package com.zenvitor.android.common.help_classes.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.zenvitor.android.common.logging.AppLog;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private LocationResolver resolver;

    /**
     * Builds the resolver on first use and then returns the same instance, so its remembered
     * lastAddress carries over between calls.
     */
    public LocationResolver getResolver() {
        if (resolver == null)
            resolver = new LocationResolver();
        return resolver;
    }

    public static class LocationResolver {
        /**
         * Holds the most recent successful geocode result and is returned again when a later
         * lookup fails or finds nothing.
         */
        AddressInfo lastAddress = null;

        public AddressInfo reverseGeocode(Context context,Locale locale, Location location) {
            try {
                Geocoder geocoder = new Geocoder(context, locale);
                // Asks for at most one candidate address, and only the first entry is used.
                List<Address> addressList = geocoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);

                if (addressList != null && !addressList.isEmpty()) {
                    final Address address = addressList.get(0);
                    lastAddress = new AddressInfo(address, location);
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
            return lastAddress;
        }

        public boolean isLocationEnabled(Context context) {
            final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // exceptions will be thrown if provider is not permitted.
            boolean gps_enabled = false, network_enabled = false;
            // Each provider is checked in its own try block, so an exception from one provider
            // leaves its flag false without hiding the other provider's result.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            return (gps_enabled || network_enabled);
        }

        public Location getLastKnownLocation(Context context) {
            Location location = null;
            try {
                final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Enabled providers are tried first. If none has a cached fix, the search repeats
                // over all providers, including disabled ones. Any exception yields null.
                location = findBestLocation(lm, true);
                if (location == null)
                    location = findBestLocation(lm, false);
            } catch (Exception exp){
                AppLog.logError(exp);
            }
            return location;
        }

        private Location findBestLocation(LocationManager lm, boolean enabled) {
            Location bestLocation = null;
            List<String> providers = lm.getProviders(enabled);
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l == null)
                    continue;

                // Keep the most accurate last known location.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
                    bestLocation = l;
            }
            return bestLocation;
        }

        public static class AddressInfo {
            private final Address address;
            private final Location location;

            AddressInfo(Address address, Location location) {
                this.address = address;
                this.location = location;
            }

            /**
             * Non-empty parts are joined with ", " in the order country, city, street. For
             * example, country "X", no city, street "Main" and house "5" give "X, Main 5".
             */
            public String formatAddress() {
                String country = address.getCountryName();
                String city = address.getLocality();
                String street = address.getThoroughfare();
                String house = address.getSubThoroughfare();

                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(country)) {
                    sb.append(country);
                }

                if (!TextUtils.isEmpty(city)) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(city);
                }

                if (!TextUtils.isEmpty(street)) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(street);
                    // The house number is appended only after a street, separated by a space.
                    // Without a street it is omitted.
                    if (!TextUtils.isEmpty(house)) {
                        sb.append(" ");
                        sb.append(house);
                    }
                }

                return sb.toString();
            }


        }
    }
}
