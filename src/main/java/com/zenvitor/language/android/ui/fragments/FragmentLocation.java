/*
 * Lets the user pick a place for a LocationQuery obtained from ActivityLocation. Typing in the
 * search bar starts a place search: nearby, autocomplete or text-near, depending on whether there
 * is a query and a current location. Results fill a recycler list, and tapping a row writes a
 * position and place back into the query and hands it to the LocationCallback. Once the profile is
 * ready, location permission is checked or requested and the last known fix is fetched before the
 * first search. The search text is restored from the query on setup and saved back to it on pause.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.location.LocationHelper;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.TypedHolder;
import com.zenvitor.language.android.chatitem.places.GooglePlaceItem;
import com.zenvitor.language.android.chatitem.places.PlaceSuggestion;
import com.zenvitor.language.android.controllers.LocationItemView;
import com.zenvitor.language.android.controllers.SearchBar;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.LocationQuery;
import com.zenvitor.language.android.servers.web.notify.GooglePlaceSearch;
import com.zenvitor.language.android.ui.activities.ActivityLocation;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.Place;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocation extends HPFragment implements View.OnClickListener, LocationItemView.LocationClickListener, SearchBar.OnQueryChangedListener {

	private Context context;
	private View backButton;
	private ControlKeyboardDetector keyboardDetector;

	private RecyclerView list;
	private MultiTypeRecyclerAdapter adapter;
	private TypedHolder itemFactory;
	private SearchBar searchHelper;
	/**
	 * Receives loading state, selections and back presses. Every call site null-checks it, so it
	 * may stay unset.
	 */
	private LocationCallback listener;

	private LocationHelper locationHelper = new LocationHelper();

	/**
	 * Shared query state holding the filter text, the current location, the chosen position and
	 * place, and the isAskPerm and isShowNotification flags. Most methods dereference it
	 * unchecked, so setupViews or setLocationData must have run first.
	 */
	private LocationQuery locationData;
	/**
	 * Created once and reused; createNearbyItem rewrites its texts on every call.
	 */
	private PlaceSuggestion nearbyItem;
	/**
	 * The row whose place is being resolved; lastLocationCallback takes the address text from it.
	 */
	private GooglePlaceItem selectedItem;

	/**
	 * Builds the pseudo-row with type 1, which onLocationClick treats as "use my current
	 * location". With a known current location it reads as nearby; otherwise it asks the user to
	 * allow location use.
	 */
	public PlaceSuggestion createNearbyItem()
	{
		if (nearbyItem == null)
			nearbyItem = new PlaceSuggestion(1);

		if (locationData.getCurrentLocation() != null) {
			nearbyItem.setTitle(ProgramAccess.getString(R.string.nearby));
			nearbyItem.setSubtitle(ProgramAccess.getString(R.string.nearby_distance));
		} else {
			nearbyItem.setTitle(ProgramAccess.getString(R.string.near_to_me));
			nearbyItem.setSubtitle(ProgramAccess.getString(R.string.please_allow_use_location));
		}

		return nearbyItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = view.getContext();
		bindViews(view);
		setupViews(view);
	}
	
	protected void bindViews(View view) {
		backButton = view.findViewById(R.id.btnBack);
		list = (RecyclerView) view.findViewById(R.id.list);
		keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
	}

	protected void setupViews(View view) {
		((TextView)view.findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.location));
		backButton.setOnClickListener(this);

		searchHelper = new SearchBar(getProfileSession(), view.getContext(), view.findViewById(R.id.pnlSearch), 4, false);
		searchHelper.setQueryListener(this);

		adapter = new MultiTypeRecyclerAdapter(context);

		// A single type-0 factory renders every row through LocationItemView. The factory is kept
		// so that showResults can wrap each result with it.
		adapter.registerFactory(itemFactory = new TypedHolder(0), new LocationItemView(context, getProfileSession()).setListener(this));

		list.setLayoutManager(new LinearLayoutManager(context));
		DividerItemDecoration2 dividerDecoration = new DividerItemDecoration2(context, LinearLayoutManager.VERTICAL);
		dividerDecoration.setDivider(AppUtils.getDrawableById(R.drawable.divider_momentlocation));
		list.addItemDecoration(dividerDecoration);
		list.setAdapter(adapter);
		// The host activity is cast to ActivityLocation, so hosting this fragment elsewhere throws
		// ClassCastException. updateSearchText then restores the saved filter into the search bar.
		locationData = ((ActivityLocation)getActivity()).getLocationQuery();
		updateSearchText();
	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	public void setLocationData(LocationQuery locationData) {
		this.locationData = locationData;
		updateSearchText();
	}

	// Suppresses query callbacks while the filter is applied programmatically
	private boolean updatingSearch;

	private void updateSearchText() {
		// backButton being set shows that the views are bound. If setLocationData is called
		// earlier, the filter is applied later, when setupViews calls this method.
		if (locationData != null && backButton != null) {
			updatingSearch = true;
			searchHelper.setQuery(locationData.getFilter());
			updatingSearch = false;
		}
	}

	public void saveSearchText() {
		if (locationData != null && backButton != null) {
			locationData.setFilter(searchHelper.getQuery());
		}
	}

	/**
	 * Non-null while an "enable location" alert is showing, which keeps a second alert from
	 * opening; the dismiss listeners reset it.
	 */
	private DialogHolder locationDialog;

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId() && listener != null) {
			listener.onBack();
		}
	}
	
	/**
	 * Picks the request from two facts. An empty query with no location shows only the local list,
	 * at most the nearby row. An empty query with a location searches nearby at lat/lon. Text with
	 * no location uses autocomplete, and text with a location uses text-near. Every answer arrives
	 * in searchCallback.
	 */
	private void searchLocation(String query) {
		GeoAddress location = locationData.getCurrentLocation();
		if (TextUtils.isEmpty(query)) {
			if (location == null) {
				showResults(null, query);
			} else {
				getProfileSession().getWebFacade().getAuthWeb().queueNearby(searchCallback, location.getLat(), location.getLon());
			}
		} else {
			if (location == null) {
				getProfileSession().getWebFacade().getAuthWeb().queueAutoComplete(searchCallback, query);
			} else {
				getProfileSession().getWebFacade().getAuthWeb().queueTextNear(searchCallback, query, location.getLat(), location.getLon());
			}
		}
	}

	private GooglePlaceSearch.PlaceCallback searchCallback = new GooglePlaceSearch.PlaceCallback() {
		@Override
		public void onPlacesFound(String query, List<GooglePlaceItem> results) {
			// While the search bar is empty, only answers to an empty query are shown. This way a
			// late reply for "caf" that arrives after the user cleared the box cannot replace the
			// nearby list. When the bar holds text, every answer is shown.
			if (TextUtils.isEmpty(searchHelper.getNormalizedQuery())) {
				if (TextUtils.isEmpty(query)) {
					showResults(results, query);
				}
			} else {
				showResults(results, query);
			}
		}
	};

	private GooglePlaceSearch.PlaceCallback lastLocationCallback = new GooglePlaceSearch.PlaceCallback() {
		@Override
		public void onPlacesFound(String query, List<GooglePlaceItem> results) {
			// The busy state is cleared first, so it ends on both failure and success.
			notifyLoading(false);
			// An empty answer, or a selection that is no longer set, ends with a generic error
			// toast.
			if (results == null || results.isEmpty() || selectedItem == null) {
				Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
			} else {
				searchHelper.submitSuggestion();
				// The first result supplies the coordinates and the Place. The address text comes
				// from the tapped row's full description and is stored both on the GeoAddress and
				// in locationData.
				GooglePlaceItem res = results.get(0);
				String txt = selectedItem.getFullDescription();
				GeoAddress location = res.toMomentLocation();
				location.setAddress(txt);
				locationData.setAddress(txt);
				locationData.setPosition(location);
				locationData.setLocation(res.toMomentPlace());
				if (listener != null) {
					listener.onLocationSelected(locationData);
				}
			}
		}
	};

	private void showResults(List<GooglePlaceItem> results, String query) {
		List<Positioned> items = new ArrayList<Positioned>();
		// A null list becomes an empty one, so the no-location case still shows at most the nearby
		// row.
		if (results == null) {
			results = new ArrayList<GooglePlaceItem>();
		}
		// The nearby row is put at position 0 only for an empty query when the query's
		// notification flag is on. It is added into the list the caller passed in.
		if (locationData.isShowNotification() && TextUtils.isEmpty(query)) {
			results.add(0, createNearbyItem());
		}
		if (!results.isEmpty()) {
			for (GooglePlaceItem r : results) {
				items.add(itemFactory.withTyped(r));
			}
		}
		// Clearing before adding replaces the whole list rather than appending to it.
		adapter.clearItems();
		adapter.addItems(items);
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		keyboardDetector.suppressToggleNext();
		// Without permission, the prompt is shown only if isAskPerm is still false. The flag is
		// set before asking, so one LocationQuery prompts at most once. The method returns early
		// so that the first search waits for the answer. If no prompt is possible, the search runs
		// at once without a location.
		if (!ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.LOCATION)) {
				if (!locationData.isAskPerm()) {
					final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
					if (activity != null) {
						locationData.setAskPerm(true);
						ProgramAccess.getProgramController().getAppServices().requestPermission(activity, PermissionType.LOCATION, new PermissionCallback() {
							@Override
							public void onPermissionResult(PermissionType permissionType, boolean isGranted, boolean isPermanentlyDenied) {
								if (permissionType == PermissionType.LOCATION) {
									if (isGranted) {
										requestLocation();
									} else {
										searchLocation(searchHelper.getNormalizedQuery());
									}
								}
							}
						});
						return;
					}
				}
			searchLocation(searchHelper.getNormalizedQuery());
		} else {
			requestLocation();
		}
	}

	/**
	 * Fetches a fix only when none is known yet, first showing the empty list (perhaps with the
	 * nearby row) as a placeholder. With location services off, a new alert defers the search
	 * until it is dismissed. Every other path, including an already open alert, ends in
	 * searchLocation.
	 */
	private void requestLocation() {
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity != null && locationData.getCurrentLocation() == null) {
			showResults(null, "");
			if (locationHelper.getResolver().isLocationEnabled(activity)) {
				Location loc = locationHelper.getResolver().getLastKnownLocation(ProgramAccess.getContext());
				locationData.setCurrentLocation(loc);
			} else {
				if (locationDialog == null) {
					locationDialog = DialogHelper.showAlert(
							activity,
							ProgramAccess.getString(R.string.enable_location),
							getString(R.string.location_settings_is_set_to_off),
							ProgramAccess.getString(R.string.location_settings),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!AppInfo.ActivityHelper.openLocationSettings(activity)) {
										Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
									}
								}
							},
							ProgramAccess.getString(R.string.cancel),
							null, null, null
					);
					locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							locationDialog = null;
							searchLocation(searchHelper.getNormalizedQuery());
						}
					});
					return;
				}
			}
		}
		searchLocation(searchHelper.getNormalizedQuery());
	}

	@Override
	public void onPause() {
		super.onPause();
		keyboardDetector.toggleOnTouch();
		saveSearchText();
	}

	@Override
	public void onQueryChanged(String query) {
		if (updatingSearch)
			return;
		searchLocation(query);
	}

	@Override
	public void onLocationClick(TypedHolder holder) {
		GooglePlaceItem item = holder.getTyped();
		// Item type 1 marks the PlaceSuggestion row, and only suggestion type 1, the one
		// createNearbyItem builds, acts. Other rows are resolved only when the holder reports
		// index 0.
		if (item.getItemType() == 1)
		{
			if (((PlaceSuggestion)item).getType() == 1)
			{
				useCurrentLocation();
			}
		}else
		{
			if (holder.getIndex() == 0) {
				// Busy is signalled before the asynchronous resolvePlace; lastLocationCallback
				// clears it.
				notifyLoading(true);
				selectedItem = item;
				getProfileSession().getWebFacade().getAuthWeb().resolvePlace(lastLocationCallback, selectedItem.getPlace());
			}
		}
	}

	/**
	 * A known location is used at once. Otherwise permission is requested on every call, without
	 * the isAskPerm check used in onProfileReady.
	 */
	private void useCurrentLocation() {
		GeoAddress addr = locationData.getCurrentLocation();
		if (addr == null) {
			final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity != null) {
				ProgramAccess.getProgramController().getAppServices().requestPermission(activity, PermissionType.LOCATION, new PermissionCallback() {
					@Override
					public void onPermissionResult(PermissionType permissionType, boolean isGranted, boolean isPermanentlyDenied) {
						if (permissionType == PermissionType.LOCATION) {
							if (isGranted) {
								// If location services are off, the alert is shown and the method
								// returns without a toast. When an alert is already open, it
								// simply returns.
								if (!locationHelper.getResolver().isLocationEnabled(ProgramAccess.getContext())) {
									if (locationDialog == null) {
										locationDialog = DialogHelper.showAlert(
												activity,
												ProgramAccess.getString(R.string.enable_location),
												getString(R.string.location_settings_is_set_to_off),
												ProgramAccess.getString(R.string.location_settings),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (!AppInfo.ActivityHelper.openLocationSettings(activity)) {
															Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
														}
													}
												},
												ProgramAccess.getString(R.string.cancel),
												null, null, null
										);
										locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												// Unlike in requestLocation, dismissing this alert
												// does not re-run the search.
												locationDialog = null;
											}
										});
									}
									return;
								} else {
									Location loc = locationHelper.getResolver().getLastKnownLocation(ProgramAccess.getContext());
									// The fix is used only if setCurrentLocation returns an
									// address. Denial and a missing fix both fall through to the
									// "can't get last known location" toast.
									GeoAddress res = locationData.setCurrentLocation(loc);
									if (res != null) {
										showLocation(res);
										return;
									}
								}
							}
							Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.cant_get_last_known_location), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		} else {
			showLocation(addr);
		}
	}

	/**
	 * Writes a position titled with the upper-cased "near to me" text, passing longitude before
	 * latitude. It clears the Place, so the selection carries coordinates only.
	 */
	private void showLocation(GeoAddress location) {
		if (location != null) {
			searchHelper.submitSuggestion();
			String title = ProgramAccess.getString(R.string.near_to_me).toUpperCase();
			locationData.createPosition(title, location.getLon(), location.getLat());
			locationData.setLocation((Place) null);
			if (listener != null) {
				listener.onLocationSelected(locationData);
			}
		} else {
			Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
		}
	}

	private void notifyLoading(boolean isBusy) {
		if (listener != null) {
			listener.setLoadingState(isBusy);
		}
	}

	/**
	 * Contract for the host: busy state during place resolution, the final LocationQuery on
	 * selection, and back-button presses.
	 */
	public interface LocationCallback
	{
		void setLoadingState(boolean isBusy);
		void onLocationSelected(LocationQuery location);
		void onBack();
	}
}
