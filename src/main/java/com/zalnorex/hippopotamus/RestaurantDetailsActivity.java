/*
 * Shows one or more restaurants as swipeable sheets, with one live map above them that follows the
 * selected page. onCreate turns the comma-separated ids from the intent into displayedRestos, and
 * every fragment indexes into that list. While the user drags, the map is hidden and a bitmap
 * snapshot of it is placed on the current sheet. The map comes back when the pager settles.
 * Selecting a page moves the pin and the map centre to that restaurant and sends a tracking
 * request. onViewCreated must attach mapPin before onActivityCreated calls setMap.
 */
package com.zalnorex.hippopotamus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.hippopotamus.database.Restos;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.viewpagerindicator.CirclePageIndicator;
import com.cyderix.hippopotamus.R;

import java.util.ArrayList;

public class RestaurantDetailsActivity extends BaseActivity {
	
	public static final String EXTRA_RESTO_IDS = "resto_ids";
	public static final String EXTRA_SELECTED_INDEX = "selected_index";
	
	CirclePageIndicator mCirclesIndicator;
	
	private MapView map;
	private ImageView mapPin;
	
	private ArrayList<Restos> displayedRestos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String ids_string = getIntent().getStringExtra(EXTRA_RESTO_IDS);
		Log.d("hippo", "ids : "+ids_string);
		// Every id must parse as a long, or Long.parseLong throws. An empty extra splits to no ids
		// and leaves the list empty.
		String[] ids = TextUtils.split(ids_string, ",");
		// List order follows the extra's order, so page n shows the restaurant for the n-th id.
		displayedRestos = new ArrayList<Restos>(ids.length);
		for(String string : ids) {
			Restos r = Restos.getFromId(getApplicationContext(), Long.parseLong(string));
			displayedRestos.add(r);
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new RestaurantDetailFragment()).commit();
	}
	
	@Override
	public void onLock() {
		// When the base activity locks, this screen shows only a "disconnected" toast.
		Toast.makeText(getApplicationContext(), R.string.vous_etes_deconnecte, Toast.LENGTH_LONG).show();
	}
	
	private class RestaurantDetailFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.resto_details, container, false);
			
			map = (MapView)v.findViewById(R.id.map);
			
			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			
			// setMap later casts the pin's layout params to MapView.LayoutParams, so the pin has
			// to be a direct child of map.
			mapPin = new ImageView(getApplicationContext());
			mapPin.setImageResource(R.drawable.pins);
			map.addView(mapPin);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// The zoom is reset to 16 each time the fragment resumes.
			map.getController().setZoom(16);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final ViewPager pager = (ViewPager)getView().findViewById(R.id.Pager);
			// The adapter is final so the listener below can reach its items array and find the
			// sheet on screen.
			final RestoAdapter adapter = new RestoAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);

			// on définit l'indicateur avec les cercles de pagination
			mCirclesIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
			
			//on pointe l'indicateur sur le ViewPager
			mCirclesIndicator.setViewPager(pager);

			//on enregistre un listener pour écouter les changements de page du ViewPager
			ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mCirclesIndicator.onPageSelected(position);
					// Selecting a page recentres the map and moves the pin to the selected
					// restaurant.
					setMap(position);
					Restos r = displayedRestos.get(position);
					Tracker.sendTrackingRequestForView(getApplicationContext(), "restoDetail",
							r.id + "_" + r.getTitle() + "_" + r.city);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					mCirclesIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
					// Any scroll movement hides the live map, so it does not sit still over
					// sliding sheets.
					map.setVisibility(View.INVISIBLE);
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					mCirclesIndicator.onPageScrollStateChanged(state);
					// Idle means the pager has settled, so the live map is shown again over the
					// current sheet.
					if(state == ViewPager.SCROLL_STATE_IDLE) {
						map.setVisibility(View.VISIBLE);
					}
					else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						map.setVisibility(View.INVISIBLE);
						// On drag start, the current sheet gets a snapshot of the map so something
						// stays visible while the real map is hidden. The sheet comes from the
						// items array that getItem fills.
						RestaurantSheetFragment frag = adapter.items[pager.getCurrentItem()];
						
						// snapshot of the live map shown on the sheet while the pager scrolls
						Bitmap bm = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888); 
						Canvas cv = new Canvas(bm);    
						map.buildDrawingCache();  
						cv.drawBitmap(map.getDrawingCache(), 0, 0, new Paint()); 
						((ImageView)frag.getView().findViewById(R.id.map_image)).setImageBitmap(bm);
						// Storing the bitmap on the sheet lets a rebuilt sheet view show it again
						// in onViewCreated.
						frag.mapBitmap = bm;
					}
					else {
						// The one remaining state, settling, keeps the map hidden until the pager
						// is idle.
						map.setVisibility(View.INVISIBLE);
					}
				}
			};
			pager.setOnPageChangeListener(listener);

			int selectedItem = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, 0);
			// Moving to a page above 0 fires onPageSelected, which calls setMap. Page 0 is already
			// current and fires nothing, so setMap(0) is called directly.
			if (selectedItem > 0) {
				pager.setCurrentItem(selectedItem, false);
			}
			else {
				setMap(0);
			}
		}
		
		/**
		 * position must be a valid index into displayedRestos. MODE_MAP ties the pin to the
		 * geographic point so it moves with the map, and CENTER aligns the pin's middle on that
		 * point.
		 */
		private void setMap(int position) {
			GeoPoint point = displayedRestos.get(position).getPoint();
			MapView.LayoutParams params = (MapView.LayoutParams) mapPin.getLayoutParams();
			params.point = point;
			params.mode = MapView.LayoutParams.MODE_MAP;
			params.alignment = Gravity.CENTER;
			map.getController().setCenter(point);
		}
		
		private class RestoAdapter extends FragmentPagerAdapter {

			/**
			 * The array is sized once, when the adapter is built, from the list size at that
			 * moment. Each slot holds the latest sheet made for that position.
			 */
			public RestaurantSheetFragment[] items = new RestaurantSheetFragment[displayedRestos.size()];
			
			public RestoAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				RestaurantSheetFragment restaurantSheetFragment = new RestaurantSheetFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(RestaurantSheetFragment.ARG_RESTO_INDEX, position);
				restaurantSheetFragment.setArguments(bundle);
				// Recording the sheet is what lets the drag listener reach its view to set the map
				// snapshot.
				items[position] = restaurantSheetFragment;
				return restaurantSheetFragment;
			}

			@Override
			public int getCount() {
				return displayedRestos.size();
			}
			
		}
	}
	
	private class RestaurantSheetFragment extends Fragment {
		
		/**
		 * The value stored under this key is an index into displayedRestos.
		 */
		public static final String ARG_RESTO_INDEX = "resto_id";
		private Restos resto;
		/**
		 * This stays null until a drag first snapshots the map while this sheet is current.
		 */
		public Bitmap mapBitmap;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			resto = displayedRestos.get(getArguments().getInt(ARG_RESTO_INDEX));
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.resto_sheet, container, false);

			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			View v = getView();

			((TextView)v.findViewById(R.id.address)).setText(
					resto.address + ",\n" + resto.zipcode + " " + resto.city);
			((TextView)v.findViewById(R.id.phone)).setText(resto.telephone);
			((TextView)v.findViewById(R.id.title)).setText(("Hippo " + resto.getTitle()).toUpperCase());
			((ImageView)v.findViewById(R.id.map_image)).setImageBitmap(mapBitmap);

			v.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Coordinates are stored as integer millionths of a degree, so dividing by 1E6
					// gives decimal degrees. For example, 45500000 becomes 45.5, and the two
					// values fill the daddr parameter as latitude,longitude.
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?daddr=" + resto.getPoint().getLatitudeE6() / 1E6
									+ "," + resto.getPoint().getLongitudeE6() / 1E6));
					startActivity(mapIntent);
				}
			});
		}
	}

}
