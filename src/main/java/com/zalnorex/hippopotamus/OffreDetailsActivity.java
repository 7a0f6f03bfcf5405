/*
 * Shows discount offers as swipeable pages with a circle indicator under them. The outer fragment
 * queries all discounts into discountCursor and hands it to a pager adapter that makes one sheet
 * fragment per row. Each sheet holds only its row index, moves the shared cursor there, and reads
 * type, title and message while building its view. The intent can pick which page opens first.
 */
package com.zalnorex.hippopotamus;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Discounts;
import com.viewpagerindicator.CirclePageIndicator;
import com.cyderix.hippopotamus.R;

public class OffreDetailsActivity extends BaseActivity {
	
	/**
	 * This argument key holds the sheet's row position in discountCursor, not a database id.
	 */
	public static final String ARG_DISCOUNT_POS = "position";
	public static final String EXTRA_SELECTED_INDEX = "selected_index";
	
	CirclePageIndicator mCirclesIndicator;
	/**
	 * The activity owns this cursor through managedQuery, and every sheet repositions it. A sheet
	 * therefore reads its row right after moving there, within onCreateView.
	 */
	Cursor discountCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_container, new DiscountDetailFragment()).commit();
	}
	
	private class DiscountDetailFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.bon_details, container, false);
			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			ViewPager pager = (ViewPager)getView().findViewById(R.id.Pager);
			
			
			String[] proj = new String[] {
					"_id", 
					"message", 
					"pictos", 
					"title", 
					"type"
				};
				
				
				// On récupère les discounts de la DB	
			discountCursor = managedQuery(Discounts.DISCOUNTS_CONTENT_URI, proj, null, null, null);
			
			// The page count is the cursor's row count at the time the pager asks for it.
			DiscountsAdapter adapter = new DiscountsAdapter(getSupportFragmentManager(), discountCursor);
			pager.setAdapter(adapter);

			// on définit l'indicateur avec les cercles de pagination
			mCirclesIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
			
			//on pointe l'indicateur sur le ViewPager
			mCirclesIndicator.setViewPager(pager);

			//on enregistre un listener pour écouter les évènements sur les item du viewpager
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Each pager callback is passed straight to the indicator so its circles
					// follow swipes as well as page selections.
					mCirclesIndicator.onPageSelected(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					mCirclesIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					mCirclesIndicator.onPageScrollStateChanged(state);
				}
			});

			// A missing extra or an index of 0 or below keeps the first page. Larger values jump
			// there with no scroll animation.
			int selectedItem = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, 0);
			if (selectedItem > 0) {
				pager.setCurrentItem(selectedItem, false);
			}
		}
		
		/**
		 * The adapter builds pages from the same cursor the sheets later read, passed in at
		 * construction.
		 */
		private class DiscountsAdapter extends FragmentPagerAdapter {

			Cursor cursor;
			
			public DiscountsAdapter(FragmentManager fm, Cursor c) {
				super(fm);
				cursor = c;
			}

			@Override
			public Fragment getItem(int position) {
				// The pager calls getItem only for positions where it has no fragment yet. The
				// returned sheet carries just its position in a Bundle.
				cursor.moveToPosition(position);
				DiscountSheetFragment discountsSheetFragment = new DiscountSheetFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(ARG_DISCOUNT_POS, position);
				discountsSheetFragment.setArguments(bundle);
				return discountsSheetFragment;
			}

			@Override
			public int getCount() {
				return cursor.getCount();
			}
			
		}
	}
	
	private class DiscountSheetFragment extends Fragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// The cursor is moved to this sheet's row before any column is read, with 0 as the
			// fallback when the argument is absent.
			discountCursor.moveToPosition(getArguments().getInt(ARG_DISCOUNT_POS, 0));
			
			View v = inflater.inflate(R.layout.discount_sheet, container, false);
			
			ImageView iconView = ((ImageView)v.findViewById(R.id.offre_image));

			// The type column picks the offer icon. A null value or an unmatched type keeps the
			// image from the layout.
			String icon = discountCursor.getString(discountCursor.getColumnIndex("type"));
			if (icon != null) {
				if (icon.equals("evenement")) {
					iconView.setImageResource(R.drawable.ic_calendrier);
				} else if (icon.equals("cadeau")) {
					iconView.setImageResource(R.drawable.ic_cadeau);
				} else if (icon.equals("coeur")) {
					iconView.setImageResource(R.drawable.ic_coeur);
				} else if (icon.equals("hippo")) {
					iconView.setImageResource(R.drawable.ic_hippo);
				} else if (icon.equals("cagnotte")) {
					iconView.setImageResource(R.drawable.ic_wallet);
				} else if (icon.equals("decouverte")) {
					iconView.setImageResource(R.drawable.ic_enveloppe);
				} else if (icon.equals("financiere")) {
					iconView.setImageResource(R.drawable.ic_euro);
				}
			}

			((TextView)v.findViewById(R.id.offre_title)).setText(discountCursor.getString(discountCursor.getColumnIndex("title")));
			((TextView)v.findViewById(R.id.offre_msg)).setText(discountCursor.getString(discountCursor.getColumnIndex("message")));
			
			return v;
		}
	}

}
