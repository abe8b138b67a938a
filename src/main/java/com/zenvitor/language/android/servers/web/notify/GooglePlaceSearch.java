/*
 * Runs place lookups against a geo web API on a background pool and hands the results to callbacks
 * on the profile's task executor. The three queue methods add a request and call processQueue,
 * which lets one worker at a time drain the queue and run only the newest usable request, so a
 * burst of typing collapses into one call. resolvePlace skips the queue: it fetches the place's
 * details, then reverse-geocodes its location to fill in the address. Each fetch makes at most two
 * attempts, and a response that asks for a retry switches new requests to the PROXY endpoint for
 * five minutes through the shared proxyUntil deadline.
 */
package com.zenvitor.language.android.servers.web.notify;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.chatitem.places.GooglePlaceItem;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.rest.request.geo_google.EGeoApiType;
import com.zenvitor.language.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.language.android.rest.request.geo_google.GooglePlace;
import com.zenvitor.language.android.rest.request.geo_google.GooglePlaceLocation;
import com.zenvitor.language.android.rest.request.geo_google.IGooglePlace;
import com.zenvitor.language.android.rest.request.geo_google.RequestGoogleGeoAutoPlaces;
import com.zenvitor.language.android.rest.request.geo_google.RequestGoogleGeoNearPlaces;
import com.zenvitor.language.android.rest.request.geo_google.RequestGoogleGeoPlaceDetails;
import com.zenvitor.language.android.rest.request.geo_google.RequestGoogleGeoReverseGeocoding;
import com.zenvitor.language.android.rest.response.geo_google.GoogleGeoData;
import com.zenvitor.language.android.rest.response.geo_google.ResponseGoogleGeo;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Queues and executes place-search requests (nearby, autocomplete,
 * text-near). Only the latest queued request is run. Switches to a proxy
 * endpoint for a while when a response asks for a retry.
 */
public class GooglePlaceSearch {

    /**
     * Receives the request's query (null for nearby and resolve lookups) and the place items. The
     * items are null when nothing was found or a request failed.
     */
    public interface PlaceCallback {
        void onPlacesFound(String query, List<GooglePlaceItem> result);
    }

    /**
     * Carries one lookup from the caller to the worker and on to notifyResult; the worker sets
     * apiType before fetching and places afterwards.
     */
    private static class GeoRequest {
        EGeoApiType apiType;
        double latitude;
        double longitude;
        String query;
        /**
         * The request holds the callback only softly; if the garbage collector clears it before
         * delivery, notifyResult skips the call.
         */
        SoftReference<PlaceCallback> callbackRef;
        /**
         * True for text searches (autocomplete and text-near), false for nearby. It picks the
         * fetch path in processQueue and makes an empty query get skipped.
         */
        boolean autoSearch;
        List<GooglePlaceItem> places;

        GeoRequest(PlaceCallback callback, String query,
                   double latitude, double longitude, boolean autoSearch) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.query = query;
            this.autoSearch = autoSearch;
            this.callbackRef = new SoftReference<>(callback);
        }

        /**
         * Text-only autocomplete: NaN coordinates tell fetchAutoPlaces not to send a location.
         * resolvePlace also uses this with a null query, but since it never enters the queue the
         * empty-text filter doesn't apply to it.
         */
        GeoRequest(PlaceCallback callback, String query) {
            this(callback, query, Double.NaN, Double.NaN, true);
        }
    }

    private final ProfileSession profile;
    private final ConcurrentLinkedQueue<GeoRequest> pendingRequests = new ConcurrentLinkedQueue<>();
    /**
     * 0 when no worker is queued or running, 1 otherwise; the compareAndSet in processQueue keeps
     * it to one worker at a time.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * A System.nanoTime() deadline, set by backOffProxy and read by currentApiType; it starts at
     * 0.
     */
    private final AtomicLong proxyUntil = new AtomicLong(0L);

    public GooglePlaceSearch(ProfileSession profile) {
        this.profile = profile;
    }

    private ProfileSession getProfile() {
        return profile;
    }

    /**
     * Nearby search by coordinates only; because autoSearch is false, the null query passes the
     * queue's empty-text filter.
     */
    public void queueNearby(PlaceCallback callback, double lat, double lng) {
        pendingRequests.add(new GeoRequest(callback, null, lat, lng, false));
        processQueue();
    }

    public void queueAutoComplete(PlaceCallback callback, String text) {
        pendingRequests.add(new GeoRequest(callback, text));
        processQueue();
    }

    public void queueTextNear(PlaceCallback callback, String text, double lat, double lng) {
        pendingRequests.add(new GeoRequest(callback, text, lat, lng, true));
        processQueue();
    }

    /** Fetches detail + reverse-geocoded address for a single known place. */
    public void resolvePlace(PlaceCallback callback, final IGooglePlace place) {
        // Not queued, so it is never dropped in favour of a later search, and several resolves can
        // run at the same time.
        final GeoRequest request = new GeoRequest(callback, null);
        request.apiType = currentApiType();
        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                ProfileSession prof = getProfile();
                try {
                    GooglePlace detail = fetchPlaceDetails(request, place);
                    // An early return still runs the finally block, so the callback gets places ==
                    // null.
                    if (detail == null)
                        return;
                    List<GooglePlace> rev = reverseGeocode(request, detail);
                    if (rev == null || rev.isEmpty())
                        return;
                    // Only the first reverse-geocoding hit is used, and only its address
                    // components and formatted address are copied; the rest of the detail is kept.
                    GooglePlace found = rev.get(0);
                    detail.setAddressComponents(found.getAddressComponents());
                    detail.setFormattedAddress(found.getFormattedAddress());
                    request.places = new ArrayList<>();
                    request.places.add(new GooglePlaceItem(detail));
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                } finally {
                    // Runs on success, exception and early return alike, so the caller always
                    // hears back.
                    notifyResult(prof, request);
                }
            }
        });
    }

    private void processQueue() {
        // Only the caller that moves the counter from 0 to 1 starts a worker; other callers just
        // leave their request queued for that worker to pick up.
        if (runningCount.compareAndSet(0, 1)) {
            BackgroundExecutors.pool.execute(new Runnable() {
                @Override
                public void run() {
                    GeoRequest request = null;
                    try {
                        GeoRequest next;
                        // Drain the queue, keeping only the most recent usable request
                        while ((next = pendingRequests.poll()) != null) {
                            // Text searches with empty text are discarded and the last kept
                            // request wins. For example, queueing "ab" then "" gives "ab", and
                            // queueing "a", "", then a nearby search gives the nearby search.
                            if (next.autoSearch && StringUtils.isEmpty(next.query))
                                continue;
                            request = next;
                        }
                        if (request != null) {
                            // The endpoint is picked once per request; a fetch can still switch to
                            // PROXY partway through.
                            request.apiType = currentApiType();
                            if (request.autoSearch) {
                                request.places = toPlaceModels(fetchAutoPlaces(request));
                            } else {
                                request.places = toPlaceModels(fetchNearbyPlaces(request));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    } finally {
                        // The counter is reset before the queue is checked, so a request added
                        // meanwhile can start its own worker. If the queue is non-empty at this
                        // point, this result is never delivered and the newer request runs
                        // instead.
                        runningCount.set(0);
                        if (pendingRequests.isEmpty()) {
                            notifyResult(getProfile(), request);
                        } else {
                            processQueue();
                        }
                    }
                }
            });
        }
    }

    private EGeoApiType currentApiType() {
        // Uses the monotonic clock, so changes to the wall clock don't stretch or shorten the
        // proxy window.
        return proxyUntil.get() > System.nanoTime()
                ? EGeoApiType.PROXY
                : EGeoApiType.DEFAULT;
    }

    /**
     * Posts delivery to the profile's task executor, so callbacks run there rather than on the
     * pool thread. A null request, meaning nothing usable was drained, produces no callback.
     */
    private void notifyResult(ProfileSession prof, GeoRequest request) {
        if (request == null)
            return;
        prof.getTaskExecutor().post(new Task<GeoRequest>(prof, request) {
            @Override
            public void onValue(GeoRequest req) {
                PlaceCallback cb = req.callbackRef.get();
                if (cb != null) {
                    try {
                        // Exceptions thrown by the callback are logged here and don't escape the
                        // posted task.
                        cb.onPlacesFound(req.query, req.places);
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
            }
        });
    }

    private List<GoogleAutoPlace> fetchAutoPlaces(GeoRequest request) throws IOException, org.json.JSONException {
        EGeoApiType apiType = request.apiType;
        // At most two attempts. A null response just uses one up; a response asking for a retry
        // moves to PROXY and starts the proxy window; any other failure returns null at once.
        for (int retries = 2; retries > 0; retries--) {
            RequestGoogleGeoAutoPlaces req = new RequestGoogleGeoAutoPlaces(getProfile().getRequestContext(), apiType);
            req.setInput(request.query);
            // A NaN latitude marks a text-only search, so no location is sent.
            if (!Double.isNaN(request.latitude))
                req.setLocation(request.latitude, request.longitude);
            ResponseGoogleGeo<GoogleGeoData> response = (ResponseGoogleGeo) req.execute();
            if (response == null)
                continue;
            if (response.isSuccessful())
                return response.getAutoPlaces();
            if (!response.isNeedRetry())
                return null;
            apiType = EGeoApiType.PROXY;
            backOffProxy();
        }
        return null;
    }

    /**
     * Same two-attempt PROXY fallback as fetchAutoPlaces, but for a search by coordinates only.
     */
    private List<GooglePlace> fetchNearbyPlaces(GeoRequest request) throws IOException, org.json.JSONException {
        EGeoApiType apiType = request.apiType;
        for (int retries = 2; retries > 0; retries--) {
            RequestGoogleGeoNearPlaces req = new RequestGoogleGeoNearPlaces(getProfile().getRequestContext(), apiType);
            req.setLocation(request.latitude, request.longitude);
            ResponseGoogleGeo<GoogleGeoData> response = (ResponseGoogleGeo) req.execute();
            if (response == null)
                continue;
            if (response.isSuccessful())
                return response.getPlaces();
            if (!response.isNeedRetry())
                return null;
            apiType = EGeoApiType.PROXY;
            backOffProxy();
        }
        return null;
    }

    /**
     * Each call sets the deadline to five minutes (300,000,000,000 ns) from now, so repeated retry
     * responses keep the proxy in use.
     */
    private void backOffProxy() {
        long penalty = TimeUnit.MINUTES.toNanos(5L);
        proxyUntil.set(System.nanoTime() + penalty);
    }

    /** Returns the details of the place, or null if the request failed. */
    private GooglePlace fetchPlaceDetails(GeoRequest request, IGooglePlace place) throws IOException, org.json.JSONException {
        ProfileSession prof = getProfile();
        EGeoApiType apiType = request.apiType;
        for (int retries = 2; retries > 0; retries--) {
            RequestGoogleGeoPlaceDetails req = new RequestGoogleGeoPlaceDetails(prof.getRequestContext(), apiType);
            req.setPlaceID(place.getPlaceID());
            // Asks for the details in the profile's language; the cast expects the session object
            // to also be a ProfileContext.
            req.setLanguage(LanguageHelper.resolveLanguage((ProfileContext) prof));
            ResponseGoogleGeo<GoogleGeoData> response = (ResponseGoogleGeo) req.execute();
            if (response == null)
                continue;
            if (response.isSuccessful())
                return response.getPlaceDetails();
            if (!response.isNeedRetry())
                return null;
            apiType = EGeoApiType.PROXY;
            backOffProxy();
        }
        return null;
    }

    /** Returns the places found at the location of the given place, or null if the request failed. */
    private List<GooglePlace> reverseGeocode(GeoRequest request, IGooglePlace place) throws IOException, org.json.JSONException {
        ProfileSession prof = getProfile();
        EGeoApiType apiType = request.apiType;
        for (int retries = 2; retries > 0; retries--) {
            RequestGoogleGeoReverseGeocoding req = new RequestGoogleGeoReverseGeocoding(prof.getRequestContext(), apiType);
            // The coordinates come from the detail fetched just before. A missing geometry throws,
            // which resolvePlace's catch logs, leaving places null.
            GooglePlaceLocation location = place.getGeometry().getLocation();
            req.setLocation(location.getLatitude(), location.getLongitude());
            ResponseGoogleGeo<GoogleGeoData> response = (ResponseGoogleGeo) req.execute();
            if (response == null)
                continue;
            if (response.isSuccessful())
                return response.getPlaces();
            if (!response.isNeedRetry())
                return null;
            apiType = EGeoApiType.PROXY;
            backOffProxy();
        }
        return null;
    }

    /**
     * Returns null rather than an empty list for a null or empty source, so callbacks see null
     * both for no results and for failures.
     */
    private <T extends IGooglePlace> List<GooglePlaceItem> toPlaceModels(List<T> source) {
        List<GooglePlaceItem> result = null;
        if (source != null && !source.isEmpty()) {
            result = new ArrayList<>(source.size());
            for (T entry : source)
                result.add(new GooglePlaceItem(entry));
        }
        return result;
    }
}
