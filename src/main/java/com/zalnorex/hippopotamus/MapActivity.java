/*
 * Shows a map of restaurants around either the device's first location fix or a geocoded postal
 * code. onResume restores the zoom and center saved by onPause and installs a fresh location
 * overlay, whose first fix recenters the map only while requestMyLocation is true; a postal-code
 * search sets it false so a late fix cannot override the search. initMap queries every restaurant
 * and builds an overlay that keeps normal pins for a limited number of nearby ones, recording
 * their ids in displayedRestoIds. Tapping a pin shows a popup, and tapping the popup opens the
 * details screen with those ids and the tapped one's position.
 */
package com.zalnorex.hippopotamus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.hippopotamus.database.Restos;
import com.zalnorex.hippopotamus.utils.CursorItemizedOverlay;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.cyderix.hippopotamus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MapFragment()).commit();
    }
    
    /**
     * When it locks, it notifies the user it is now logged out.
     */
    @Override
    public void onLock() {
    	Toast.makeText(getApplicationContext(), R.string.vous_etes_deconnecte, Toast.LENGTH_LONG).show();
    }

    private class MapFragment extends Fragment {
        LayoutInflater mInflater;

        private ArrayList<Long> displayedRestoIds;
        private MyLocationOverlay myLocOverlay;
        ProgressDialog geoPd;
        /**
         * True at start and after the my-location button; false after a search.
         */
        private boolean requestMyLocation = true;

        private MapView map;
        private int zoom;
        private LinearLayout map_popup;
        private GeoPoint center;
        
        Restos tapped;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Defaults for the first display; the center is in microdegrees, i.e. 46.6° latitude
            // and 2.75° longitude.
            zoom = 13;
            center = new GeoPoint(46600000, 2750000);
            displayedRestoIds = new ArrayList<Long>(10);
            geoPd = new ProgressDialog(getActivity());
            geoPd.setIndeterminate(true);
            geoPd.setMessage("Localisation en cours");
            // A null listener makes the cancel button just dismiss the dialog.
            geoPd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mInflater = inflater;
            View root = inflater.inflate(R.layout.map_activity, container, false);

            map = (MapView) root.findViewById(R.id.map);
            
            // Inflated once with no parent and reused; it is removed and re-added to the map as
            // pins are tapped.
            map_popup = (LinearLayout) mInflater.inflate(R.layout.map_popup, null);

            return root;
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        	View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btn_myloc:
							requestMyLocation = true;
							// Clearing removes the restaurant pins too, then initMap rebuilds them
							// around the last fix, or shows the locating dialog if there is no fix
							// yet.
							map.getOverlays().clear();
					        map.getOverlays().add(myLocOverlay);
					        initMap(myLocOverlay.getLastFix(), myLocOverlay.getMyLocation());
							break;

						case R.id.btn_search:
							searchAction(v);
							break;

						default:
							break;
					}
					
				}
			};
			
	        this.getView().findViewById(R.id.btn_search).setOnClickListener(listener);
	        this.getView().findViewById(R.id.btn_myloc).setOnClickListener(listener);
	        
	        ((TextView) this.getView().findViewById(R.id.postal_code)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					searchAction(v);
					// Returning false leaves the editor's default action handling in place.
					return false;
				}
			});

        }

        @Override
        public void onResume() {
            super.onResume();
            
            // Restores the view saved in onPause, or the defaults on first display.
            map.getController().setZoom(zoom);
            map.getController().setCenter(center);
            map.requestLayout();

            // Each resume starts from an empty overlay list with no popup, since the previous
            // location overlay was disabled in onPause.
            map.getOverlays().clear();
            map.removeView(map_popup);
            
            myLocOverlay = new MyLocationOverlay(MapActivity.this.getApplicationContext(), map);
            myLocOverlay.enableMyLocation();

            // The maps library may run this on its own thread; the views are touched on the UI thread.
            myLocOverlay.runOnFirstFix(new Runnable() {
                @Override
                public void run() {
                    MapActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // Skipped if a search already set the map's position before the first fix
                    // arrived.
                    if (requestMyLocation) {
	                    geoPd.dismiss();
	
	                    initMap(myLocOverlay.getLastFix(), myLocOverlay.getMyLocation());
	                    
	                    Tracker.sendTrackingRequestForView(MapActivity.this.getApplicationContext(), "restoSearch", "1");
                    }
                        }
                    });
                }
            });
            
            map.getOverlays().add(myLocOverlay);
        }

        @Override
        public void onPause() {
            super.onPause();

            // Saved so onResume can restore the same view after a pause.
            zoom = map.getZoomLevel();
            center = map.getMapCenter();

            myLocOverlay.disableMyLocation();
        }
        
        private void initMap(Location origin, GeoPoint center) {
        	// Only id, label and coordinates are fetched; address details are loaded per tapped
        	// restaurant in onTap.
        	Cursor cur = MapActivity.this.managedQuery(Restos.RESTOS_CONTENT_URI, new String[]{"_id", "label", "latitude", "longitude"}, null, null, null);
            // Cleared before the new overlay's populate call refills it, so the list reflects only
            // the current origin.
            displayedRestoIds.clear();
            
        	if (origin != null && center != null) {
	            // The HippoOverlay constructor populates immediately, calling buildItemFromCursor
	            // once per row against this origin.
	            map.getOverlays().add(new HippoOverlay(MapActivity.this.getResources().getDrawable(R.drawable.pins), cur, origin));
	            map.getController().setZoom(zoom);
	            map.getController().setCenter(center);
        	} else {
        		// With no location the map is left as is and the locating dialog waits for the
        		// first fix.
        		geoPd.show();
        	}

        }

      private void searchAction(View v) {
          // Stops a pending first location fix from recentering the map over the search result.
          requestMyLocation = false;
  	    	
  	    	String postCode = ((TextView) MapFragment.this.getView().findViewById(R.id.postal_code)).getText().toString();
  	    	(new GeoSearchTask()).execute(postCode);
  	        
  	        // hide virtual keyboard
  	        InputMethodManager inputManager = (InputMethodManager) MapActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
  	        // Uses the token of the view that triggered the search, either the button or the
  	        // postal code field.
  	        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  	    }
    
    
	    /**
	     * Geocodes a postal code off the UI thread, showing the locating dialog meanwhile; the map
	     * changes only when a location is found.
	     */
	    private class GeoSearchTask extends AsyncTask<String, Void, Location> {
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		geoPd.show();
	    	}
	    	
	    	@Override
	        protected Location doInBackground(String... params) {
	            Geocoder geo = new Geocoder(MapActivity.this.getApplicationContext());
	            try {
	                // Appending ",France" restricts the lookup, and at most one result is
	                // requested.
	                List<Address> addresses = geo.getFromLocationName(params[0] + ",France", 1);
	                if (addresses.size() > 0) {
	                    Address addr = addresses.get(0);
	                    
	                    // Only latitude and longitude are used, for distance checks and centering,
	                    // so the provider name is left empty.
	                    Location location = new Location("");
	                    location.setLatitude(addr.getLatitude());
	                    location.setLongitude(addr.getLongitude());
	                    
	                    return location;
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            
	            // Reached when nothing matches or the geocoder throws, leaving the map unchanged.
	            return null;
	        }
	    	
	    	@Override
	    	protected void onPostExecute(Location result) {
	    		geoPd.dismiss();
	    		if (result != null) {
		    		// Converts degrees to microdegrees with truncation, e.g. 48.8566 becomes
		    		// 48856600.
		    		GeoPoint center = new GeoPoint((int) (result.getLatitude() * 1E6), (int) (result.getLongitude() * 1E6));
		    		
		    		// Clears every overlay, including the location overlay, before drawing pins
		    		// around the searched point.
		    		MapFragment.this.map.getOverlays().clear();
	                MapFragment.this.initMap(result, center);
	                
	                Tracker.sendTrackingRequestForView(MapActivity.this.getApplicationContext(), "restoSearch", "1_" + ((TextView) MapFragment.this.getView().findViewById(R.id.postal_code)).getText().toString());
	    		}
	    	}
	    }
	
	    /**
	     * Turns each restaurant row into a map item, keeping the normal pin only for nearby
	     * restaurants whose ids it records.
	     */
	    class HippoOverlay extends CursorItemizedOverlay {
	        Location origin;
	
	        public HippoOverlay(Drawable defaultMarker, Cursor cursorItems, Location origin) {
	            super(defaultMarker, cursorItems);
	            
	            // Sets the marker's bounds so it is drawn centered on its point.
	            boundCenter(defaultMarker);
	            this.origin = origin;
	            populate();
	        }
	        
	        @Override
	        public OverlayItem buildItemFromCursor(Cursor c) {
	            Restos resto = Restos.getFromCursor(c);
	
	            Location restoLoc = new Location("");
	            restoLoc.setLatitude(resto.getPoint().getLatitudeE6() / 1E6);
	            restoLoc.setLongitude(resto.getPoint().getLongitudeE6() / 1E6);
	            // Keeps the pin if within 15000 m of origin while the list holds at most 10 ids,
	            // so up to 11 are added in cursor order; e.g. with 12 nearby rows the 12th gets
	            // the dummy marker.
	            if (restoLoc.distanceTo(origin) < 15000f && displayedRestoIds.size() <= 10) {
	            	displayedRestoIds.add(resto.id);
	            } else {
	            	resto.setMarker(getResources().getDrawable(R.drawable.dummy));
	            }

	            return resto;
	        }
	        
	        @Override
	        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	            // Skips the shadow pass so markers are drawn without shadows.
	            if (!shadow)
	                super.draw(canvas, mapView, shadow);
	        }
	
	        @Override
	        protected boolean onTap(int item) {
	        	// Stored in the fragment so the popup's click listener can find the tapped id.
	        	tapped = (Restos) getItem(item);
	        	
	        	// Removed first because the single popup view can have only one parent.
	        	map.removeView(map_popup);
	            MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
	                    MapView.LayoutParams.WRAP_CONTENT,
	                    new GeoPoint(tapped.getPoint().getLatitudeE6(), tapped.getPoint().getLongitudeE6()),
	                    MapView.LayoutParams.BOTTOM_CENTER);

	            // MODE_MAP anchors the popup to the geographic point so it moves with the map.
	            params.mode = MapView.LayoutParams.MODE_MAP;
	            
	            TextView title = (TextView) map_popup.findViewById(R.id.popup_title);
	            TextView msg = (TextView) map_popup.findViewById(R.id.popup_msg);
	            Restos r = Restos.getFromId(MapActivity.this.getApplicationContext(), tapped.id);
	            title.setText(r.address);
	            msg.setText(r.zipcode + " " + r.city);

	            Log.d("DEBUG", "r.address=" + r.address);	            
	            
	            map.addView(map_popup, params);
	            map_popup.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    Intent details = new Intent(MapActivity.this.getApplicationContext(), RestaurantDetailsActivity.class);
	                    details.putExtra(RestaurantDetailsActivity.EXTRA_RESTO_IDS, TextUtils.join(",", displayedRestoIds.toArray()));
	                    // indexOf gives -1 if the tapped restaurant carries the dummy marker and
	                    // so is not in the list.
	                    details.putExtra(RestaurantDetailsActivity.EXTRA_SELECTED_INDEX, displayedRestoIds.indexOf(tapped.id));
	                    startActivity(details);
	                }
	            });
	            
	            return super.onTap(item);
	        }

	        @Override
	        public boolean onTap(GeoPoint p, MapView mapView) {
	
	        	// A tap anywhere on the map closes any open popup.
	        	map.removeView(map_popup);
	            return super.onTap(p, mapView);
	        }
	    }
    }
}
