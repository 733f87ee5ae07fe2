/*
 * Lets the user search for a place and returns the chosen one to the caller as an activity result.
 * Typed text is debounced in onQueryTextChange and then sent either to Places autocomplete through
 * GetPlaceBackground or to FourSquareClient, depending on the selected tab, and answers are shown
 * by the current SearchLocationFragment. A picked suggestion arrives through an Otto subscriber,
 * is resolved to coordinates and then reverse-geocoded by RequestAddressFromLocation, which fills
 * the starting intent and finishes with RESULT_OK. keySearch and isSearchGoogle are shared between
 * the tab listener, the debounce task and the result handlers.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.AddressType;
import com.google.maps.model.GeocodingResult;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.map.AddressLocation;
import com.mivitra.taxi.client.core.map.FourSquareResponse;
import com.mivitra.taxi.client.core.map.Geometry;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.map.SearchDetail;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.network.FourSquareClient;
import com.mivitra.taxi.client.core.network.event.FourSquareResponseEvent;
import com.mivitra.taxi.client.core.selection.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Activity to search and select a location
 */
public class SearchLocationActivity extends PsgActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


	/**
	 * Chooses the backend for the next query: true sends it to Places autocomplete and false to
	 * FourSquareClient; onPageSelected updates it from the tab position.
	 */
	private boolean isSearchGoogle = true;
	
    @InjectView(R.id.pager)
    ViewPager mViewPager;

    @InjectView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    @Inject
    ActionBar mActionBar;
	
	@Inject
	FourSquareClient mFourSquareClient;
	
	/**
	 * Built in onCreate and connected only between onStart and onStop; getAutocomplete checks
	 * isConnected before it queries.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Time of the latest text change; each delayed task in onQueryTextChange compares against it
	 * to tell whether it is still the newest.
	 */
	private Date _lastTypeTime;
	
	public static final int SEARCH_LOCATION_FOR_BOOK = 1;
	public static final int SEARCH_LOCATION_FOR_DESTINATION = 2;

	/**
	 * Intent extra read in initTab; its value is a SearchType.
	 */
	public static final String SEARCH_TYPE = "searchType";
	/**
	 * Result extras set in RequestAddressFromLocation.onPostExecute: SEARCH_RESULT holds a
	 * SearchDetailResponse and SEARCH_CITY holds a city key string.
	 */
	public static final String SEARCH_RESULT = "searchResult";
	public static final String SEARCH_CITY = "searchCity";

	SearchType type;
	
	/**
	 * Last query actually sent, lowercased and trimmed; it is compared with the fragment's own
	 * keySearch to skip repeat searches and with GetPlaceBackground's constraint to drop stale
	 * answers.
	 */
	String keySearch;

	public enum SearchType {
		from, to
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// initTab and initAdapter use mActionBar, mViewPager and mPagerTabStrip, so they must run
		// after those fields are filled in.
		initTab();
		initAdapter();
		// Only the Places APIs are added here; the client is connected later, in onStart.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Places.GEO_DATA_API)
		.addApi(Places.PLACE_DETECTION_API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
		
		
	}

    @Override
    protected int getLayoutResource() {
        return R.layout.search_pager_view;
    }
    
    private void initTab(){
		// Any other value, including a missing extra, leaves the action bar title unchanged.
		type = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
		if(type == SearchType.from){
			mActionBar.setTitle(R.string.pick_up_location);
		}
		else if(type == SearchType.to){
			mActionBar.setTitle(R.string.destination);
		}		
    }

    private void initAdapter() {
        mViewPager.setAdapter(new SearchLocationPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(0);
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {                     
            @Override
            public void onPageSelected(int position) {
            	// Switching tabs switches the backend and then repeats the current query, unless
            	// the newly shown fragment already holds results for it; the repeat still passes
            	// through the one-second delay of onQueryTextChange.
            	isSearchGoogle = isGoogleSearch(position);
            	if(keySearch == null || 
            			getFragment(mViewPager.getCurrentItem()).keySearch == null ||
            			!getFragment(mViewPager.getCurrentItem()).keySearch.equals(keySearch)){
            		onQueryTextChange(keySearch);
            	}
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });
        mViewPager.setCurrentItem(0);
    }
    
    /**
     * Maps a tab position to a backend: 0 is Google, 1 is FourSquare, and any other position falls
     * back to Google.
     */
    private boolean isGoogleSearch(int position){
    	boolean value = true;
    	switch (position) {
		case 0:
			value = true;
			break;
		case 1:
			value = false;
			break;

		default:
			break;
		}
    	return value;
    }

    /**
     * Pager adapter that remembers the tag the FragmentManager gives each page's fragment, so the
     * activity can find the live fragment later; every page is a new SearchLocationFragment.
     */
    public class SearchLocationPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        private Map<Integer, String> mFragmentTags;

        public SearchLocationPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new HashMap<Integer, String>();
        }

        @Override
        public int getCount() {
            // Reports a single page at position 0, while getPageTitle and isGoogleSearch also
            // handle position 1.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return new SearchLocationFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either reuses a fragment already held by the FragmentManager or creates one
            // through getItem; in both cases its tag is recorded under the position.
            Object objects = super.instantiateItem(container, position);
            if (objects instanceof Fragment) {
                Fragment fragment = (Fragment) objects;
                String tag = fragment.getTag();
                mFragmentTags.put(position, tag);
            }
            return objects;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String title;
            switch (position) {
				case 0:
					title = getString(R.string.google);
					break;
				case 1:
					title = getString(R.string.foursquare);
					break;

				default:
					title = getString(R.string.google);
					break;
			}
            return title;
        }

        /**
         * Returns null for a position that has not been instantiated yet, since no tag has been
         * recorded for it.
         */
        public Fragment getFragment(int position) {
            String tag = mFragmentTags.get(position);
            return TextUtils.isEmpty(tag) ? null : mFragmentManager.findFragmentByTag(tag);
        }

    }
    
    /**
     * Casts the adapter's lookup to SearchLocationFragment; the result is null if the page at pos
     * has not been instantiated.
     */
    private SearchLocationFragment getFragment(int pos){
    	SearchLocationPagerAdapter pagerAdapter = (SearchLocationPagerAdapter)mViewPager.getAdapter();
    	return (SearchLocationFragment)pagerAdapter.getFragment(pos);
    }
    
    /**
     * Otto delivers FourSquare search results here; they go to the current page's fragment
     * together with keySearch, and a null model is ignored.
     */
    @Subscribe public void onSearchFoursquareResponse(FourSquareResponseEvent event) {
    	FourSquareResponse response = event.getModelData();
    	if(response != null){
	    	getFragment(mViewPager.getCurrentItem()).updateViewFoursquare(response.getSearchDetails(),keySearch);
    	}
    } 
    
    /**
     * Called when a location from autocomplete list is selected
     * Use google place api to get place details
     */
    @Subscribe public void onItemClick(final PlaceAutocomplete item) {
        // description is kept in a field because the place-details callback reads it later to name
        // the result.
        final String placeId = String.valueOf(item.placeId);
        description = item.description;
        Log.i(TAG, "Autocomplete item selected: " + item.description);
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, placeId);
        // Details come back asynchronously through mUpdatePlaceDetailsCallback, which continues
        // the selection.
        placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
    }
    
    @Subscribe public void onItemFourSquareClick(SearchDetail searchDetail){
    	// A FourSquare venue's coordinates are reverse-geocoded with the venue name as the display
    	// name; from Honeycomb on, the thread-pool executor is requested so the task can run
    	// alongside other AsyncTasks.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		new RequestAddressFromLocation(new LatLng(searchDetail.getGeometry().getAddressLocation().getLat(),
    				searchDetail.getGeometry().getAddressLocation().getLng()), 
    				searchDetail.getName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
    		new RequestAddressFromLocation(new LatLng(searchDetail.getGeometry().getAddressLocation().getLat(),
    				searchDetail.getGeometry().getAddressLocation().getLng()), 
    				searchDetail.getName()).execute();
    	}   
    }

    /**
     * Description of the last clicked autocomplete item, set in onItemClick and used as the
     * display name of the result.
     */
    CharSequence description;
    /**
     * Callback for results from a Places Geo Data API query that returns the details of a certain place.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is released and nothing else happens, so the activity stays
            // open with its suggestions.
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            Log.i(TAG, "Place details received: " + place.getName());
            //Return result
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	// Only the first place is used; its coordinates are reverse-geocoded with the
            	// clicked description as the name shown to the user.
            	new RequestAddressFromLocation(place.getLatLng(), description.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
            	new RequestAddressFromLocation(place.getLatLng(), description.toString()).execute();
            }    

            // The buffer is released only after getLatLng has been read, because the place data
            // comes from it.
            places.release();
        }
    };
    
    /**
     * Turns a coordinate pair and a display name into the activity's result: reverse geocoding
     * runs off the main thread, then the SearchDetail is built on the main thread and the activity
     * finishes.
     */
    public class RequestAddressFromLocation extends AsyncTask<Void, Void, GeocodingResult[]>{
    	LatLng location;
    	String name;
    	RequestAddressFromLocation(LatLng location, String name){
    		this.location = location;
    		this.name = name;
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG,"locating");
		}
		
		@Override
		protected GeocodingResult[] doInBackground(Void... arg) {
			//get address from latlng 
			GeocodingResult[] results = null;
			try{
				// Any exception from building or sending the request is printed and results stays
				// null.
				GeoApiContext geoApiContext = new GeoApiContext().setEnterpriseCredentials(getString(R.string.clientId),
				               getString(R.string.cryptographicSecret));
				// await blocks until the reply arrives, which is acceptable here because
				// doInBackground runs off the main thread.
				results = GeocodingApi.newRequest(geoApiContext)
						.latlng(new com.google.maps.model.LatLng(this.location.latitude, this.location.longitude)).await();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		
			return results;
		}
			
		@Override
		protected void onPostExecute(GeocodingResult[] results) {
			super.onPostExecute(results);
			try{
				SearchDetail searchDetail = new SearchDetail();
				// The intent that started this activity is reused as the result intent.
				Intent intent = getIntent();
				// Address components and geometry come only from the first geocoding result; a
				// null or empty array throws here, is caught below, and the activity stays open
				// without a result.
				GeocodingResult result = results[0];
				
				// The user-facing name becomes the formatted address; the geocoder's own
				// formattedAddress goes into AddressLocation further down.
				searchDetail.setFormatted_address(name);
				
				String city = null;
				String state = null;
				String country = null;
				
				// A component can carry several types, and a later component of the same type
				// overwrites an earlier value.
				for (AddressComponent component: result.addressComponents) {
					for (AddressComponentType type:  component.types) {
						if (type == AddressComponentType.POSTAL_CODE) {
							searchDetail.setZipCode(component.shortName);
						}else if(type == AddressComponentType.LOCALITY){
							city =  component.longName;
						}
						else if(type == AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1){
							state =  component.longName;
						}
						else if(type == AddressComponentType.COUNTRY){
							country =  component.longName;
						}
					}
				}
				
				// City key: empty if the country is missing or both city and state are missing;
				// otherwise the city, or the state when the city is empty, joined to the country
				// by "_". For example, an empty city, state "Bavaria" and country "Germany" give
				// "Bavaria_Germany".
				if(TextUtils.isEmpty(country) || ( TextUtils.isEmpty(city) && TextUtils.isEmpty(state))){
					intent.putExtra(SEARCH_CITY, "");
				}
				else{
					intent.putExtra(SEARCH_CITY, (TextUtils.isEmpty( city) ? state:city) +"_"+ country);
				}
				// Unlike the other fields, airport detection looks at every result; break leaves
				// only the type loop of the current result.
				for(GeocodingResult geo:results){
					for (AddressType type: geo.types) {
						if(type == AddressType.AIRPORT){
							searchDetail.setIsAirport(true);
							break;
						}else{
							Log.d(TAG,"type foursquare : " +type.toString());
						}						
					}
				}
				searchDetail.setGeometry(new Geometry(new AddressLocation(result.geometry.location.lat,
						result.geometry.location.lng, result.formattedAddress)));
				intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(searchDetail));
				// RESULT_OK with the filled intent, then finish hands control back to the caller.
				setResult(RESULT_OK, intent);
				finish();	
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
			
	}
	
	/**
	 * Runs one autocomplete query off the main thread and passes the list to the current fragment
	 * only when it still matches the latest query.
	 */
	public class GetPlaceBackground extends AsyncTask<Void, Void, ArrayList<PlaceAutocomplete>> {

		CharSequence constraint;
		LatLngBounds mBounds;
		
		
		GetPlaceBackground(CharSequence constraint, LatLngBounds mBounds) {
			super();
			this.constraint = constraint;
			this.mBounds = mBounds;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final ArrayList<PlaceAutocomplete> result) {
			// constraint is normalized the same way as keySearch, so the comparison below matches
			// only the query sent last.
			try{
				// A null or empty list means not connected, a failure or no matches. In each case
				// the previous suggestions stay on screen, as they do for an older query's late list.
				if(result != null && !result.isEmpty() && constraint.toString().toLowerCase().trim().equals(keySearch)){
					
					// Exceptions, such as a current page without an instantiated fragment, are
					// printed and ignored.
					getFragment(mViewPager.getCurrentItem()).updateViewPlace(result,keySearch);
				
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		protected ArrayList<PlaceAutocomplete> doInBackground(Void... params) {
			// May block for up to 60 seconds inside getAutocomplete, which is why it runs in the
			// background.
			return getAutocomplete(constraint, mBounds);

		}
	}
    
	/**
	 * Sets up the search view: it opens expanded, its text uses editTextColor, and text changes
	 * and close events come to this activity.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_search, menu);
		MenuItem menuItem = menu.findItem(R.id.actionSearch);
		SearchView mSearchView = (SearchView) MenuItemCompat
				.getActionView(menuItem);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
		theTextArea.setTextColor(getResources().getColor(R.color.editTextColor));
		mSearchView.setIconified(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The home button cancels the search just as back does; any other item returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back always ends the search with RESULT_CANCELED and no result extras.
		setResult(RESULT_CANCELED);
		finish();
	}
					
	@Override
	public boolean onClose() {
		// Returning false leaves closing to the SearchView itself.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting starts nothing here; queries are sent only from onQueryTextChange.
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// Debounce: every change stamps _lastTypeTime and schedules its own one-second Timer, and
		// a task goes on only if no later change came. For example, with changes at 0 ms and 400
		// ms, the first task runs at 1000 ms, sees 400 + 1000 > 1000 and stops, while the second
		// runs at 1400 ms and passes.
		_lastTypeTime = new Date();
		final Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				// One run per keystroke, after which the timer's thread ends.
				t.cancel();
				Date myRunTime = new Date();
				if((_lastTypeTime.getTime() + 1000) <= myRunTime.getTime()){
					// The timer runs on its own thread, so the search is posted to the main
					// thread, where the views and AsyncTasks are used.
					mViewPager.post(new Runnable() {
					     @Override
					     public void run() {
							// Goes on only when the text is not empty and the current fragment
							// does not already hold this normalized query.
							if((getFragment(mViewPager.getCurrentItem()).keySearch == null || 
									!getFragment(mViewPager.getCurrentItem()).keySearch.equals(newText.toLowerCase().trim().toString()))
									&& !TextUtils.isEmpty(newText) ){ 

								// keySearch is updated before the request, so GetPlaceBackground
								// and FourSquare replies are matched against this query.
								keySearch = newText.toLowerCase().trim().toString();
								Location location = DeviceDB.getInstance(SearchLocationActivity.this).getLastKnowLocation();
								// Without a stored last location, the search is centred on
								// latitude 0, longitude 0.
								if(location == null){
									location = new Location("");
									location.setLatitude(0);
									location.setLongitude(0);
								}
								
							  	if(isSearchGoogle){
							  		// Bounds built from one point form a zero-area box at the
							  		// device location, passed to autocomplete as its area.
							  		LatLngBounds.Builder builder = new LatLngBounds.Builder();
							  		builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
							  		
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										new GetPlaceBackground(newText, builder.build()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new GetPlaceBackground(newText, builder.build()).execute();
									}
								}else{
									// FourSquare gets "lat,lng" and the raw text; its answer
									// arrives later through onSearchFoursquareResponse.
									mFourSquareClient.searchByName(location.getLatitude() + "," + location.getLongitude(), newText);	
								}							
							}	
					    }
				    });	
				}
			}
		};		 
		// Fires once after 1000 ms; a change typed during that second makes the task's time check
		// fail.
		t.schedule(tt, 1000);
		return false;
	}
	
	/**
	 * Queries the Places API for autocomplete predictions matching the query.
	 * @param constraint
	 * @return PlaceAutocomplete
	 */
	private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint, LatLngBounds mBounds) {
	    // Returns null when the client is not connected or the query fails, and callers then leave
	    // the list unchanged; it must run off the main thread because await blocks for up to 60
	    // seconds.
	    if (mGoogleApiClient.isConnected()) {
	        Log.i(TAG, "Starting autocomplete query for: " + constraint);
	        PendingResult<AutocompletePredictionBuffer> results =
	                Places.GeoDataApi
	                        .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
	                                mBounds, null);
	        AutocompletePredictionBuffer autocompletePredictions = results
	                .await(60, TimeUnit.SECONDS);
	        final Status status = autocompletePredictions.getStatus();
	        if (!status.isSuccess()) {
	            Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
	            autocompletePredictions.release();
	            return null;
	        }
	        Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
	                + " predictions.");
	        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
	        // Each prediction is copied into a PlaceAutocomplete, so the list stays usable after
	        // the buffer is released.
	        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
	        while (iterator.hasNext()) {
	            AutocompletePrediction prediction = iterator.next();
	            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
	                    prediction.getDescription(), prediction.getPlaceTypes()));
	        }
	        // Release the buffer now that all data has been copied.
	        autocompletePredictions.release();
	
	        return resultList;
	    }else{
	        Log.e(TAG, "Google API client is not connected for autocomplete query.");
	    }
	    return null;
	}

	@Override
	public void onConnected(Bundle bundle) {
		 // The connection callbacks only log; getAutocomplete checks the connection itself before
		 // every query.
		 Log.d(TAG, "mGoogleApiClient onConnected");
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.e(TAG, "mGoogleApiClient onConnectionSuspended : i = " + i);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "mGoogleApiClient onConnectionFailed");
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Connecting in onStart and disconnecting in onStop keeps the client active only while the
	    // activity is visible.
	    mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
	    mGoogleApiClient.disconnect();
	    super.onStop();
	}
}
