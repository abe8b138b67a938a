/*
 * Drives a step-by-step location picker over country, province, city and city-county levels,
 * showing one fragment per level in a single content frame. showLevel finds or creates the level's
 * fragment, and applySelection wires the fragment's listener and loads its list. The load methods
 * fetch lists on a background pool and cache them in SoftReferences, so the garbage collector may
 * drop them under memory pressure and force a refetch. Fragment callbacks go to onSelectionChanged
 * to go deeper or finish, to onBackSelection to step back or close, or to finishWithSelection to
 * return the choice. m_currentLevel and m_selection are shared by all of these and survive
 * instance-state saves.
 */
package com.zenvitor.language.android.travel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;
import com.zenvitor.language.android.travel.api.CityListRequest;
import com.zenvitor.language.android.travel.api.CityListResponse;
import com.zenvitor.language.android.travel.api.CountryListRequest;
import com.zenvitor.language.android.travel.api.CountryListResponse;
import com.zenvitor.language.android.travel.api.CountyListResponse;
import com.zenvitor.language.android.travel.api.ProvinceListRequest;
import com.zenvitor.language.android.travel.api.ProvinceListResponse;
import com.zenvitor.language.android.travel.api.RegionListRequest;
import com.zenvitor.language.android.travel.fragments.FragmentTPCity;
import com.zenvitor.language.android.travel.fragments.FragmentTPCityCounty;
import com.zenvitor.language.android.travel.fragments.FragmentTPCountry;
import com.zenvitor.language.android.travel.fragments.FragmentTPProvince;
import com.zenvitor.language.android.travel.tasks.PreparedTravelTask;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTravelLocation extends HPActivityBase {
	/**
	 * Constant order matters: the saved instance state stores the ordinal, and restore maps that
	 * index back to a constant.
	 */
	public static enum LocationLevel {
		COUNTRY(0),
		PROVINCE(1),
		CITY(2),
		CITY_COUNTY(3);
		public final int code;
		LocationLevel(int code) {
			this.code = code;
		}
	}

	/**
	 * Null until onSessionReady or a restore sets it. Its toString() is the fragment tag used by
	 * showLevel and reload.
	 */
	private LocationLevel m_currentLevel;
	/**
	 * Replaced by a restored selection, and by any non-null selection passed to applySelection.
	 */
	private LocationSelection m_selection = new LocationSelection(getProfileSession());
	/**
	 * Created lazily by getLoadingController.
	 */
	private ProgressDialogHelper m_header;
	/**
	 * Starts empty, so get() returns null until the first successful load. It also returns null
	 * again if the collector clears it, which triggers a new request.
	 */
	private SoftReference<List<CountryItem>> m_countries = new SoftReference<List<CountryItem>>(null);
	/**
	 * Keyed by the area id of the navigator's current step. When there is no step, nothing is
	 * cached, so every visit refetches.
	 */
	private Map<String, SoftReference<List<ProvinceItem>>> m_provinces = new HashMap<String, SoftReference<List<ProvinceItem>>>();
	private Map<String, SoftReference<List<CityItem>>> m_cities = new HashMap<String, SoftReference<List<CityItem>>>();
	private Map<String, SoftReference<List<CityCountyItem>>> m_cityCounties = new HashMap<String, SoftReference<List<CityCountyItem>>>();

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession profile) {
		// Skips layout setup for an activity that is already closing.
		if (isFinishing())
			return;

		setContentView(LayoutInflater.from(this).inflate(R.layout.activity_travellocation, null));
		// The picker opens at the country level.
		m_currentLevel = LocationLevel.COUNTRY;
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		// Showing the level also clears the selection's levels from this level's code.
		showLevel(m_currentLevel, m_selection);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the ordinal, e.g. CITY is saved as 2.
		if (m_currentLevel != null)
			outState.putInt("fragment", m_currentLevel.ordinal());
		if (m_selection != null)
			outState.putString("data", LocationSelection.toJson(m_selection));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("fragment")) {
			int fragmentIndex = savedInstanceState.getInt("fragment");
			// An out-of-range index falls back to COUNTRY, e.g. 2 restores CITY but 7 restores
			// COUNTRY.
			m_currentLevel = fragmentIndex >= 0 && fragmentIndex < LocationLevel.values().length ? LocationLevel.values()[fragmentIndex] : LocationLevel.COUNTRY;
		}

		if (savedInstanceState.containsKey("data"))
			m_selection = LocationSelection.fromJson(getProfileSession(), savedInstanceState.getString("data"));
	}

	/**
	 * Makes a level visible with its data loaded. It clears the selection from this level's code
	 * (e.g. "1" for PROVINCE), reuses the fragment tagged with the level name or creates one, and
	 * then swaps it into the content frame.
	 */
	private void showLevel(final LocationLevel level, LocationSelection selection) {
		selection.clearLevelsFrom(levelToCode(level));
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(level.toString());
		if (fragment == null)
			fragment = createFragment(level);
		if (fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getSession());
		applySelection(fragment, selection);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
		// The tag is the level name, so later findFragmentByTag calls here and in reload can find
		// this fragment.
		transaction.replace(R.id.content_frame, fragment, level.toString());
		transaction.show(fragment);
		transaction.commit();
		// Recorded after the commit; onBackSelection and reload read it to know where the user is.
		m_currentLevel = level;
	}

	/**
	 * Routes the fragment to its loader by type. A null selection leaves m_selection unchanged but
	 * is still passed on.
	 */
	private void applySelection(Fragment fragment, LocationSelection selection) {
		if (selection != null)
			m_selection = selection;

		if (fragment instanceof FragmentTPCountry)
			loadCountries((FragmentTPCountry)fragment, selection);
		// The county level is a city level, and the city level a province level: most derived first.
		else if (fragment instanceof FragmentTPCityCounty)
			loadCityCounties((FragmentTPCityCounty)fragment, selection);
		else if (fragment instanceof FragmentTPCity)
			loadCities((FragmentTPCity)fragment, selection);
		else if (fragment instanceof FragmentTPProvince)
			loadProvinces((FragmentTPProvince)fragment, selection);
	}

	/**
	 * Hooks the country fragment to onSelectionChanged and gives it the country list, either from
	 * cache or from a CountryListRequest.
	 */
	private void loadCountries(final FragmentTPCountry fragment, LocationSelection selection) {
		fragment.setSelection(selection);
		fragment.setListener(new FragmentTPCountry.CountryPickListener() {
			@Override
			public void onLocationChosen(LocationSelection selection) {
				onSelectionChanged(selection);
			}
		});
		final String profileXML = serializeProfile();
		List<CountryItem> lstCountries = m_countries != null ? m_countries.get() : null;
		if (lstCountries == null) {
			setLoading(true);
			new PreparedTravelTask() {
				@Override
				protected void onPostExecute(Object result) {
					// The task reports an untyped result, so it is cast to the expected response
					// type here.
					handleResult((CountryListResponse) result);
				}

				protected void handleResult(CountryListResponse result) {
					super.onPostExecute(result);
					setLoading(false);

					try {
						// A list is accepted only if both isSuccessful() and isSuccess() hold. Any
						// other result, or an exception while reading it, falls through to the
						// error path.
						if (result != null && result.isSuccessful() && result.isSuccess()) {
							List<CountryItem> countries = result.getCountries();
							m_countries = new SoftReference<List<CountryItem>>(countries);
							fragment.setCountries(countries);
							return;
						}
					} catch (Exception ex) {
						AppLogger.logThrowable(ex);
					}
					// Country is the first level, so a failure closes the activity instead of
					// falling back a level as the deeper loaders do.
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
					finish();
				}
			}.executeOnExecutor(BackgroundExecutors.pool, new CountryListRequest(getProfileSession(), profileXML));
		} else
			fragment.setCountries(lstCountries);
	}

	/**
	 * Loads provinces for the area of the navigator's current step. The cache key and the
	 * RegionListRequest scope are that step's area id together with the country name. Without a
	 * step, the request carries a null area id and the result is not cached.
	 */
	private void loadProvinces(final FragmentTPProvince fragment, final LocationSelection selection) {
		fragment.setSelectedLocation(selection);
		fragment.setListener(new FragmentTPProvince.ProvinceSelectionListener() {
			@Override
			public void onLocationSelected(LocationSelection selection) {
				onSelectionChanged(selection);
			}

			@Override
			public void onBackRequested(LocationSelection selection) {
				onBackSelection(selection);
			}

			@Override
			public void onSectionSelected(LocationSelection selection, AreaItem areaItem) {
				finishWithSelection(selection, areaItem);
			}
		});
		final String profileXML = serializeProfile();
		// The step is final so the async callback caches under the same area id that was
		// requested, even if the navigator moves on meanwhile.
		final LocationSelection.LevelNavigator.LevelStep step = selection.getNavigator().currentStep();
		SoftReference<List<ProvinceItem>> refProvinces = step != null ? m_provinces.get(step.getEntry().getAreaId()) : null;
		List<ProvinceItem> lstProvinces = refProvinces != null ? refProvinces.get() : null;
		if (lstProvinces == null) {
			setLoading(true);
			new PreparedTravelTask() {
				@Override
				protected void onPostExecute(Object result) {
					handleResult((ProvinceListResponse) result);
				}

				protected void handleResult(ProvinceListResponse result) {
					super.onPostExecute(result);
					setLoading(false);

					try {
						if (result != null && result.isSuccessful() && result.isSuccess()) {
							List<ProvinceItem> provinces = result.getProvinces();
							if (step != null)
								m_provinces.put(step.getEntry().getAreaId(), new SoftReference<List<ProvinceItem>>(provinces));
							fragment.setProvinces(provinces);
							return;
						}
					} catch (Exception ex) {
						AppLogger.logThrowable(ex);
					}
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
					// On failure, the user is sent back to the country level with the same
					// selection.
					showLevel(LocationLevel.COUNTRY, selection);
				}
			}.executeOnExecutor(BackgroundExecutors.pool, new RegionListRequest(getProfileSession(), profileXML, step != null ? step.getEntry().getAreaId() : null).setCountryId(selection.getCountryName()));
		} else
			fragment.setProvinces(lstProvinces);
	}

	/**
	 * Loads cities through a ProvinceListRequest, scoped by the step's area id, the country name
	 * and the province name. Results are cached per area id.
	 */
	private void loadCities(final FragmentTPCity fragment, final LocationSelection selection) {
		fragment.setSelection(selection);
		fragment.setListener(new FragmentTPCity.CityPickListener() {
			@Override
			public void onLocationChosen(LocationSelection selection) {
				onSelectionChanged(selection);
			}

			@Override
			public void onLocationBack(LocationSelection selection) {
				onBackSelection(selection);
			}

			@Override
			public void onLocationDetailChosen(LocationSelection selection, AreaItem areaItem) {
				finishWithSelection(selection, areaItem);
			}
		});
		final String profileXML = serializeProfile();
		final LocationSelection.LevelNavigator.LevelStep step = selection.getNavigator().currentStep();
		SoftReference<List<CityItem>> refCities = step != null ? m_cities.get(step.getEntry().getAreaId()) : null;
		List<CityItem> lstCities = refCities != null ? refCities.get() : null;
		if (lstCities == null) {
			setLoading(true);
			new PreparedTravelTask() {
				@Override
				protected void onPostExecute(Object result) {
					handleResult((CityListResponse) result);
				}

				protected void handleResult(CityListResponse result) {
					super.onPostExecute(result);
					setLoading(false);

					try {
						if (result != null && result.isSuccessful() && result.isSuccess()) {
							List<CityItem> lstCities = result.getCities();
							if (step != null)
								m_cities.put(step.getEntry().getAreaId(), new SoftReference<List<CityItem>>(lstCities));
							fragment.setCities(lstCities);
							return;
						}
					} catch (Exception ex) {
						AppLogger.logThrowable(ex);
					}
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
					// On failure, the user falls back to the province level.
					showLevel(LocationLevel.PROVINCE, selection);
				}
			}.executeOnExecutor(BackgroundExecutors.pool, new ProvinceListRequest(getProfileSession(), profileXML, step != null ? step.getEntry().getAreaId() : null)
				.setCountryId(selection.getCountryName())
				.setProvinceId(selection.getProvinceName()));
		} else
			fragment.setCities(lstCities);
	}

	/**
	 * Loads city counties through a CityListRequest, scoped by area id, country, province and city
	 * names. Results are cached per area id.
	 */
	private void loadCityCounties(final FragmentTPCityCounty fragment, final LocationSelection selection) {
		fragment.setSelection(selection);
		fragment.setListener(new FragmentTPCityCounty.CityCountyPickListener() {
			@Override
			public void onLocationChosen(LocationSelection selection) {
				onSelectionChanged(selection);
			}

			@Override
			public void onLocationBack(LocationSelection selection) {
				onBackSelection(selection);
			}

			@Override
			public void onLocationDetailChosen(LocationSelection selection, AreaItem areaItem) {
				finishWithSelection(selection, areaItem);
			}
		});
		final String profileXML = serializeProfile();
		final LocationSelection.LevelNavigator.LevelStep step = selection.getNavigator().currentStep();
		SoftReference<List<CityCountyItem>> refCity = step != null ? m_cityCounties.get(step.getEntry().getAreaId()) : null;
		List<CityCountyItem> lstCounties = refCity == null ? null : refCity.get();
		if (lstCounties == null) {
			setLoading(true);
			new PreparedTravelTask() {
				@Override
				protected void onPostExecute(Object result) {
					handleResult((CountyListResponse) result);
				}

				protected void handleResult(CountyListResponse result) {
					super.onPostExecute(result);
					setLoading(false);

					try {
						if (result != null && result.isSuccessful() && result.isSuccess()) {
							List<CityCountyItem> lstCounties = result.getCounties();
							if (step != null)
								m_cityCounties.put(step.getEntry().getAreaId(), new SoftReference<List<CityCountyItem>>(lstCounties));
							fragment.setCityCounties(lstCounties);
							return;
						}
					} catch (Exception ex) {
						AppLogger.logThrowable(ex);
					}
					Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
					// Failure here also returns to the province level, not the city level.
					showLevel(LocationLevel.PROVINCE, selection);
				}
			}.executeOnExecutor(BackgroundExecutors.pool, new CityListRequest(getProfileSession(), profileXML, step != null ? step.getEntry().getAreaId() : null)
					.setCountryId(selection.getCountryName())
					.setProvinceId(selection.getProvinceName())
					.setCityId(selection.getCityName()));
		} else
			fragment.setCityCounties(lstCounties);
	}

	/**
	 * Returns the final choice to the caller. It stores the picked area, clears the navigation
	 * levels, and puts the selection's JSON under the "Tag" extra with RESULT_OK. A null selection
	 * or area does nothing.
	 */
	private void finishWithSelection(LocationSelection selection, AreaItem areaItem) {
		if (selection == null || areaItem == null)
			return;
		selection.setSelectedEntry(areaItem);
		selection.clearLevels();
		Intent intent = new Intent();
		intent.putExtra("Tag", LocationSelection.toJson(selection));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Advances after a pick. If the current step is a second-level step, the picker finishes with
	 * that step's entry. Otherwise it shows the level named by the navigator's next code, and any
	 * missing step, next code or unknown code falls back to COUNTRY.
	 */
	private void onSelectionChanged(LocationSelection selection) {
		if (selection == null)
			return;

		LocationSelection.LevelNavigator navigator = selection.getNavigator();
		LocationSelection.LevelNavigator.LevelStep step = navigator.currentStep();
		if (step != null) {
			if (step.isSecondLevel()) {
				finishWithSelection(selection, step.getEntry());
				return;
			}
			String nextLevel = navigator.nextLevelCode(step);
			if (nextLevel != null) {
				final LocationLevel fragmentLevel = levelFromCode(nextLevel);
				if (fragmentLevel != null) {
					showLevel(fragmentLevel, selection);
					return;
				}
			}
		}
		showLevel(LocationLevel.COUNTRY, selection);
	}

	/**
	 * Handles a back request from the current level. It asks the navigator which level comes back
	 * from the current code and shows it; if there is none or it is unknown, the activity closes.
	 * It returns true for any non-null selection, which marks the back key as consumed.
	 */
	private boolean onBackSelection(LocationSelection selection) {
		if (selection == null) {
			return false;
		}
		String nextLevel = selection.getNavigator().nextLevel(levelToCode(m_currentLevel));
		if (nextLevel != null) {
			LocationLevel fragmentLevel = levelFromCode(nextLevel);
			if (fragmentLevel != null) {
				showLevel(fragmentLevel, selection);
				return true;
			}
		}
		finish();
		return true;
	}

	/**
	 * Maps "0".."3" to levels and anything else to null. Callers only pass codes they have already
	 * checked for null.
	 */
	private LocationLevel levelFromCode(String code) {
		return code.compareTo("0") == 0 ? LocationLevel.COUNTRY
				: code.compareTo("1") == 0 ? LocationLevel.PROVINCE
				: code.compareTo("2") == 0 ? LocationLevel.CITY
				: code.compareTo("3") == 0 ? LocationLevel.CITY_COUNTY
				: null;
	}

	/**
	 * The inverse of levelFromCode, e.g. PROVINCE gives "1". These strings are the codes the
	 * navigator and clearLevelsFrom work with.
	 */
	private String levelToCode(LocationLevel level) {
		switch (level) {
			case COUNTRY:
				return "0";
			case PROVINCE:
				return "1";
			case CITY:
				return "2";
			case CITY_COUNTY:
				return "3";
		}
		// Reached only for a null level, which the switch itself would reject first.
		return null;
	}

	/**
	 * The visible fragment gets the first chance at the key. An unhandled back key then steps back
	 * a level, and only keys still unhandled reach the base activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//pass event down to current fragment
		Fragment fragment = reload();
		boolean bHandled = fragment instanceof KeyEventListener ? ((KeyEventListener)fragment).onKey(keyCode, event) : false;
		if (!bHandled && keyCode == KeyEvent.KEYCODE_BACK) {
			bHandled = onBackSelection(m_selection);
		}
		return bHandled || super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns null before any level has been set, and instanceof in onKeyDown treats that null as
	 * "not a listener".
	 */
	private Fragment reload() {
		//find the fragment of the current level
		if (m_currentLevel != null)
			return getSupportFragmentManager().findFragmentByTag(m_currentLevel.toString());
		return null;
	}

	/**
	 * Each fragment is bound to this activity as its context.
	 */
	private Fragment createFragment(LocationLevel level) {
		switch (level) {
			case COUNTRY:
				return new FragmentTPCountry().withContext(this);
			case PROVINCE:
				return new FragmentTPProvince().withContext(this);
			case CITY:
				return new FragmentTPCity().withContext(this);
			case CITY_COUNTY:
				return new FragmentTPCityCounty().withContext(this);
		}
		return null;
	}

	/**
	 * Created on first request, and the same helper is returned afterwards.
	 */
	@Override
	protected ViewSelectorCallback getLoadingController() {
		if (m_header == null)
			m_header = new ProgressDialogHelper(this);
		return m_header;
	}
}
