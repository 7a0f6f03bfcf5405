/*
 * Shows the user's account screen as three tabs picked from a radio group: points still being
 * earned, vouchers with value left, and a list of offers. The activity adds a fragment that
 * inflates the root layout plus five content views and keeps them, along with the counters
 * nb_repas and nb_bons, in fields of the outer activity. onResume queries the account and voucher
 * providers, fills those views and counters, then reselects the tab saved under "checkedId" in
 * SharedPreferences. updateHostDisplay puts one view into the host layout and saves the choice.
 * Offers arrive through a CursorLoader into OffreAdapter, which sets each row's icon from its type
 * and opens a detail screen with the row position.
 */
package com.zalnorex.hippopotamus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Bons;
import com.zalnorex.hippopotamus.database.Discounts;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.zalnorex.hippopotamus.views.Utils;
import com.cyderix.hippopotamus.R;

import java.text.DecimalFormat;

public class MyAccountActivity extends BaseActivity {
	/**
	 * Re-fetched before each use; its only key is "checkedId", the radio button id of the last
	 * shown tab.
	 */
	SharedPreferences appSettings;

	private RadioGroup mRadioGroup;
	/**
	 * Starts on the transactions tab; onCreateView sets it to the vouchers tab when vouchers
	 * exist, and onResume overwrites it from the saved preference.
	 */
	int mCurrId = R.id.rb_transactions;
	LinearLayout mHostView;
	View mTransactionsView;
	View mBonsView;
	View mOffresView;

	TextView mTv_cagnotte_encours_amount;

	TextView tv_visits_left;

	ListView mOffresList;
	/**
	 * Four icons that together show meal progress from one to four, turned red or grey in
	 * onResume.
	 */
	ImageView iv_hippo_1, iv_hippo_2, iv_hippo_3, iv_hippo_4;

	private static final int LOADER_OFFRES = 0;
	private OffreAdapter mSimpleCursorAdapter;

	/**
	 * Count of vouchers whose remaining value is above zero, set in onResume; zero makes the
	 * vouchers tab show its empty view.
	 */
	int nb_bons;
	/**
	 * Meal count read from the account row; zero makes the transactions tab show its empty view.
	 */
	int nb_repas;

	TextView mTv_cagnotte_dispo_amount;
	TextView mTv_expiration;
	DecimalFormat df = new DecimalFormat("#.##");

	View mTransactionsEmptyView;
	View mBonsEmptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added on every onCreate; BaseActivity keeps the system from restoring the
		// previous one after a recreate.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MyAccountFragment()).commit();

	}

	/**
	 * Holds the screen's UI and loader callbacks, writing its views and counters into the outer
	 * activity's fields.
	 */
	private class MyAccountFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
		public MyAccountFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.my_account_activity, container, false);

			// get the selection state
			appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);

			mRadioGroup = (RadioGroup) root.findViewById(R.id.account_radio_group);
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					updateHostDisplay(checkedId);
				}
			});

			mHostView = (LinearLayout) root.findViewById(R.id.host_layout);

			// Transactions
			mTransactionsView = inflater.inflate(R.layout.transactions_view, container, false);
			TextView tv = (TextView) mTransactionsView.findViewById(R.id.tv_cagnotte_en_cours);
			Utils.setFont(getApplicationContext(), tv, "DiCnBk.ttf");
			tv_visits_left = (TextView) mTransactionsView.findViewById(R.id.tv_visits_left);
			mTv_cagnotte_encours_amount = (TextView) mTransactionsView.findViewById(R.id.tv_cagnotte_amount);
			iv_hippo_1 = (ImageView) mTransactionsView.findViewById(R.id.iv_hippo_1);
			iv_hippo_2 = (ImageView) mTransactionsView.findViewById(R.id.iv_hippo_2);
			iv_hippo_3 = (ImageView) mTransactionsView.findViewById(R.id.iv_hippo_3);
			iv_hippo_4 = (ImageView) mTransactionsView.findViewById(R.id.iv_hippo_4);
			Button b = (Button) mTransactionsView.findViewById(R.id.btn_detail);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent details = new Intent(getActivity(), InProgressDetailActivity.class);
					startActivity(details);
					Tracker.sendTrackingRequestForView(getApplicationContext(), "inGoingCanClic", null);
				}

			});

			// Transactions empty view
			mTransactionsEmptyView = inflater.inflate(R.layout.transactions_empty_view, container, false);

			// Bons
			mBonsView = inflater.inflate(R.layout.bons_view, container, false);
			TextView tv1 = (TextView) mBonsView.findViewById(R.id.tv_cagnotte_dispo);
			Utils.setFont(getApplicationContext(), tv1, "DiCnBk.ttf");
			mTv_cagnotte_dispo_amount = (TextView) mBonsView.findViewById(R.id.tv_cagnotte_amount);
			mTv_expiration = (TextView) mBonsView.findViewById(R.id.tv_cagnotte_expiration);
			Button b1 = (Button) mBonsView.findViewById(R.id.btn_detail);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent details = new Intent(getActivity(), AvailableDetailActivity.class);
					startActivity(details);
					Tracker.sendTrackingRequestForView(getApplicationContext(), "availableCanClic", null);
				}

			});

			// Available empty view
			mBonsEmptyView = inflater.inflate(R.layout.bons_empty_view, container, false);

			// Offres
			mOffresView = inflater.inflate(R.layout.offres_view, container, false);
			mOffresList = (ListView) mOffresView.findViewById(R.id.offres_list);

			TextView tv2 = (TextView) root.findViewById(R.id.screen_title);
			Utils.setFont(getApplicationContext(), tv2, "DiCnBk.ttf");

			createAdaptor();

			// Only the row count is used here. For example, three vouchers with value left save
			// rb_bons as "checkedId", so the read in onResume opens the vouchers tab.
			Cursor c = getContentResolver().query(Bons.BONS_CONTENT_URI, new String[] { BaseColumns._ID, "bonId", "datAcquistion",
					"datVal", "valeur", "valeurRestante" }, Bons.VALEUR_RESTANTE + "> 0", null, Bons.DATE_VALIDITY + " ASC");

			if (c != null && c.getCount() > 0) {
				SharedPreferences.Editor e = appSettings.edit();
				e.putInt("checkedId", R.id.rb_bons);
				e.commit();
				mCurrId = R.id.rb_bons;
			}

			// With no vouchers, the offers button stops taking clicks.
			if (c != null && c.getCount() == 0) {
				RadioButton rb = (RadioButton) root.findViewById(R.id.rb_offers);
				rb.setClickable(false);
			}
			if (c != null) {
				c.close();
			}
			return root;
		}

		/**
		 * Fills the host layout for the given tab and saves it. It reads nb_repas and nb_bons, so
		 * it shows real data only after onResume has set them.
		 */
		public void updateHostDisplay(int checkedId) {
			// A view can have only one parent, so clearing the host first lets a kept view be
			// added again without an IllegalStateException.
			mHostView.removeAllViews();
			switch (checkedId) {
				case R.id.rb_transactions:
					if (nb_repas > 0) {
						mHostView.addView(mTransactionsView);

					} else {
						mHostView.addView(mTransactionsEmptyView);
						Tracker.sendTrackingRequestForView(getApplicationContext(), "inGoingCan", null);
					}

					break;

				case R.id.rb_bons:
					if (nb_bons > 0) {
						mHostView.addView(mBonsView);
					} else {
						mHostView.addView(mBonsEmptyView);
						Tracker.sendTrackingRequestForView(getApplicationContext(), "availableCan", null);
					}
					break;
				case R.id.rb_offers:
					mHostView.addView(mOffresView);
					Tracker.sendTrackingRequestForView(getApplicationContext(), "offersPage", null);
					break;
			}

			// commit writes the selection synchronously, so the next onResume reopens this same
			// tab.
			appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);
			SharedPreferences.Editor e = appSettings.edit();
			e.putInt("checkedId", checkedId);
			e.commit();
		}

		public void onResume() {
			// On later resumes initLoader reuses the existing loader for this id instead of
			// creating a new one.
			getSupportLoaderManager().initLoader(LOADER_OFFRES, null, this);

			Cursor accountCursor = getContentResolver().query(Account.ACCOUNT_CONTENT_URI,
					new String[] { BaseColumns._ID, "cagnotte", "pointEarn", "nbRepas" }, null, null, null);

			Cursor bonsCursor = getContentResolver().query(Bons.BONS_CONTENT_URI,
					new String[] { BaseColumns._ID, "bonId", "datAcquistion", "datVal", "valeur", "valeurRestante" },
					Bons.VALEUR_RESTANTE + "> 0", null, Bons.DATE_VALIDITY + " ASC");

			// pointEarn is read as a string, parsed as a float and formatted with two decimals in
			// the default locale. For example, "12.5" becomes "12.50€". A non-numeric value throws
			// NumberFormatException.
			if (accountCursor != null && accountCursor.moveToFirst()) {
				mTv_cagnotte_encours_amount.setText(String.format("%.2f",
						Float.parseFloat(accountCursor.getString(accountCursor.getColumnIndex("pointEarn")))) + "€");
				nb_repas = accountCursor.getInt(accountCursor.getColumnIndex("nbRepas"));
				if (nb_repas > 0) {
					tv_visits_left.setVisibility(View.VISIBLE);
					// Cases 1 to 3 turn that many icons red and pick the matching "visits left"
					// text; for example, 2 gives two red and two grey icons with visits_left_2. At
					// 4 all icons are red and the text is hidden.
					switch (nb_repas) {
						case 1:
							tv_visits_left.setText(R.string.visits_left_3);
							iv_hippo_1.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_2.setImageResource(R.drawable.hippo_gris);
							iv_hippo_3.setImageResource(R.drawable.hippo_gris);
							iv_hippo_4.setImageResource(R.drawable.hippo_gris);
							break;

						case 2:
							tv_visits_left.setText(R.string.visits_left_2);
							iv_hippo_1.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_2.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_3.setImageResource(R.drawable.hippo_gris);
							iv_hippo_4.setImageResource(R.drawable.hippo_gris);
							break;
						case 3:
							tv_visits_left.setText(R.string.visit_left_1);
							iv_hippo_1.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_2.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_3.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_4.setImageResource(R.drawable.hippo_gris);
							break;

						case 4:
							tv_visits_left.setVisibility(View.INVISIBLE);
							iv_hippo_1.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_2.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_3.setImageResource(R.drawable.hippo_rouge);
							iv_hippo_4.setImageResource(R.drawable.hippo_rouge);
							break;

					}
				}
			}
			else
				nb_repas = 0;

			appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);
			// Falls back to the transactions tab when no selection has been saved yet.
			mCurrId = appSettings.getInt("checkedId", R.id.rb_transactions);

			if (bonsCursor != null && bonsCursor.getCount() > 0) {

				// The available total comes from the account row's "cagnotte" column, not from
				// summing the vouchers.
				nb_bons = bonsCursor.getCount();
				mTv_cagnotte_dispo_amount.setText(String.format("%.2f",
						Float.parseFloat(accountCursor.getString(accountCursor.getColumnIndex("cagnotte")))) + "€");

				if (bonsCursor.moveToFirst()) {

					// Rows are sorted by validity date ascending, so the first row expires
					// soonest. Integer division truncates toward zero: an end date 10.5 days ahead
					// gives 10. Under 30 days shows a smaller text with that day count; otherwise
					// the voucher count is shown.
					long endDate = bonsCursor.getLong(bonsCursor.getColumnIndex("datVal"));
					long startDate = System.currentTimeMillis();
					long difference = (endDate - startDate) / (1000 * 60 * 60 * 24);

					if (difference < 30) {
						mTv_expiration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						mTv_expiration.setText(getResources().getString(R.string.cagnotte_expiration, difference));
					}
					else {
						mTv_expiration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						mTv_expiration.setText(getResources().getString(R.string.cagnotte_no_expiration, bonsCursor.getCount()));

					}
				}
				else {
					// Same text as the 30-days-or-more case when the cursor cannot move to a first
					// row.
					mTv_expiration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					mTv_expiration.setText(getResources().getString(R.string.cagnotte_no_expiration, bonsCursor.getCount()));
				}
			}
			else {
				nb_bons = 0;

			}
			// Both cursors are read only here, so each resume closes them.
			if (accountCursor != null) {
				accountCursor.close();
			}
			if (bonsCursor != null) {
				bonsCursor.close();
			}

			// check() fires the group's change listener only when the selection actually changes,
			// so updateHostDisplay is called directly when it doesn't, to fill the host view on
			// every resume with one tracking request.
			int checked = mRadioGroup.getCheckedRadioButtonId();
			mRadioGroup.check(mCurrId);
			if (checked == mCurrId) {
				updateHostDisplay(mCurrId);
			}

			super.onResume();
		}

		/**
		 * The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps in
		 * the loaded offers.
		 */
		private void createAdaptor() {
			mSimpleCursorAdapter = new OffreAdapter(getActivity(), null);
			mOffresList.setAdapter(mSimpleCursorAdapter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			CursorLoader loader = null;
			switch (id) {
			// Loader for Cursor Offres
				case LOADER_OFFRES: {
					loader = new CursorLoader(getApplicationContext(), Discounts.DISCOUNTS_CONTENT_URI, new String[] { BaseColumns._ID,
							"message", "pictos", "title", "type" }, null, null, null);
					break;
				}
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The loader owns and closes its cursors; swapCursor only replaces the adapter's
			// reference.
			mSimpleCursorAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			// Drops the adapter's reference before the loader closes the old cursor.
			mSimpleCursorAdapter.swapCursor(null);
		}
	}

	/**
	 * Binds each offer's title and message to the row's two text views, and adds an icon and a
	 * click action in getView.
	 */
	public class OffreAdapter extends SimpleCursorAdapter {
		public OffreAdapter(Context context, Cursor c) {
			super(context, R.layout.offre_row, c, new String[] { "title", "message" }, new int[] { R.id.offre_title,
					R.id.offre_desc }, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The superclass binds the text columns and may reuse convertView, so a row can arrive
			// carrying another position's holder and icon.
			View v = super.getView(position, convertView, parent);

			Cursor c = getCursor();
			// Moves the shared cursor explicitly to this row before its type column is read.
			c.moveToPosition(position);

			ViewHolder holder = (ViewHolder) v.getTag();

			// Only a newly inflated row lacks a tag; recycled rows keep the holder made the first
			// time.
			if (holder == null) {
				holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.offre_image);
				v.setTag(holder);
			}

			// Updated on every bind because a recycled row may have shown another position. The
			// click listener reads it from the tag only at click time.
			holder.index = position;

			String icon = c.getString(c.getColumnIndex("type"));

			// Each known type maps to one drawable. A null or unknown type leaves whatever image
			// the row view already shows.
			if (icon != null) {
				if (icon.equals("evenement")) {
					holder.icon.setImageResource(R.drawable.ic_calendrier);
				} else if (icon.equals("cadeau")) {
					holder.icon.setImageResource(R.drawable.ic_cadeau);
				} else if (icon.equals("coeur")) {
					holder.icon.setImageResource(R.drawable.ic_coeur);
				} else if (icon.equals("hippo")) {
					holder.icon.setImageResource(R.drawable.ic_hippo);
				} else if (icon.equals("cagnotte")) {
					holder.icon.setImageResource(R.drawable.ic_euro);

				} else if (icon.equals("decouverte")) {
					holder.icon.setImageResource(R.drawable.ic_cloche);
				} else if (icon.equals("anniversaire")) {
					holder.icon.setImageResource(R.drawable.ic_gateau);
				}
			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					Intent details = new Intent(getApplicationContext(), OffreDetailsActivity.class);
					// The list position is passed as the selected index, so the detail screen must
					// see the offers in the same order as this list.
					details.putExtra(OffreDetailsActivity.EXTRA_SELECTED_INDEX, holder.index);
					startActivity(details);
					Tracker.sendTrackingRequestForView(getApplicationContext(), "offersDetail", holder.index + "");
				}
			});

			return v;
		}
	}

	/**
	 * Per-row cache of the icon view and the position the row currently shows, stored as the row
	 * view's tag.
	 */
	static class ViewHolder {
		public ImageView icon;
		public int index;
	}
}
