/*
 * Shows the bons whose valeurRestante is above zero, earliest datVal first, beneath the account's
 * cagnotte total. The activity only adds AvailableDetailFragment. That inner fragment inflates the
 * screen, stores its views and a BonAdapter in the activity's fields, and feeds the adapter
 * through a CursorLoader. onCreateView runs before onStart, so the fields exist when onStart
 * writes the cagnotte amount and the count of bons, and may show a notice the user can turn off.
 * Each row queries Burns for its bonId and enables its detail button only when at least one row
 * comes back; that button opens CustomPopupDetailActivity.
 */
package com.zalnorex.hippopotamus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Bons;
import com.zalnorex.hippopotamus.database.Burns;
import com.zalnorex.hippopotamus.views.Utils;
import com.cyderix.hippopotamus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AvailableDetailActivity extends BaseActivity {
	
	/**
	 * Loader id passed to initLoader in onStart and matched in onCreateLoader; any other id gets
	 * no loader.
	 */
	private static final int LOADER_BONS = 0x00;
    
    /**
     * These three views and mAdapter are set by the fragment's onCreateView and stay null until it
     * has run.
     */
    TextView mDispoAmount;
    /**
     * Hides BaseActivity's field of the same name: this one holds the "appSettings" preferences,
     * while code in BaseActivity keeps using its own field backed by "appLogin".
     */
    SharedPreferences	appSettings;
    ListView mBonsList;
    private TextView mRemaining;
    private BonAdapter mAdapter;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // super.onCreate sets the content view the fragment is placed into, so it has to run
        // first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new AvailableDetailFragment())
                .commit();
    }

	/**
	 * Binds rows by hand: the empty from/to arrays leave SimpleCursorAdapter nothing to map, and
	 * flags 0 registers no content observer, so new data arrives only through swapCursor from the
	 * loader.
	 */
	public class BonAdapter extends SimpleCursorAdapter {
		
		public BonAdapter(Context context, Cursor c) {
			super(context, R.layout.bon_row , c, new String[] {}, new int[] {}, 0);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// super.getView inflates bon_row or reuses convertView; the cursor is then positioned
			// explicitly before any column is read.
			View v = super.getView(position, convertView, parent); 
			Cursor c = getCursor();
			c.moveToPosition(position);			
			// A reused row already carries its ViewHolder in its tag, so the lookups below run
			// once per inflated row.
			ViewHolder holder = (ViewHolder) v.getTag();
			
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.expireDate = (TextView) v.findViewById(R.id.date);
				holder.amount = (TextView) v.findViewById(R.id.amount);
				holder.detail = (ImageButton) v.findViewById(R.id.voir_plus_btn);
				
				v.setTag(holder);
			}
			
			// Rows are recycled, so the button's tag is reset to the current position on every
			// call; the click handler reads it back.
			holder.detail.setTag(position);
			
			holder.title.setText(String.format("N°%1$s", c.getString(c.getColumnIndex("bonId"))));
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			// datVal is read as epoch milliseconds and formatted in the default time zone; for
			// example 0 gives 01/01/1970 in UTC.
			Date expire = new Date(c.getLong(c.getColumnIndex("datVal")));
			holder.expireDate.setText(getString(R.string.expire_le_maj, formatter.format(expire)));
			// valeurRestante is read as text and parsed, so a null or non-numeric value throws;
			// "12.5" shows as 12.50€, with the decimal separator of the default locale.
			holder.amount.setText(String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("valeurRestante")))) + "€");
			Utils.setFont(getApplicationContext(), holder.amount, "DiCnBk.ttf");
			
			// Even positions are white and odd ones beige: rows 0, 2 and 4 are white, rows 1 and 3
			// beige.
			if (position % 2 == 0) {
				v.setBackgroundColor(AvailableDetailActivity.this.getResources().getColor(android.R.color.white));
			}
			else {
				v.setBackgroundColor(AvailableDetailActivity.this.getResources().getColor(R.color.beige));
			}

			// One Burns query runs for every row drawn, on the UI thread; only whether it returns
			// a row is used.
			Cursor burns = AvailableDetailActivity.this.getContentResolver().query(Burns.BURNS_CONTENT_URI, 
					new String[] {"_id",
					"addition",
					"bonId", 
					"carId", 
					"dateDepense", 
					"montant", 
					"restaurant"}, "bonId= ?", new String[]{c.getString(c.getColumnIndex("bonId"))}, null);
			if (burns != null && burns.moveToFirst()) {
				holder.detail.setClickable(true);
				// ImageView.setAlpha(int) takes 0 to 255, so 255 is opaque and the 100 used below
				// is about 39% opacity.
				holder.detail.setAlpha(255);
				holder.detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the adapter's current cursor at the position stored in the tag
						// when the click happens.
						Cursor c = getCursor();
						c.moveToPosition(((Integer)v.getTag()).intValue());
						Intent intent = new Intent(AvailableDetailActivity.this, CustomPopupDetailActivity.class);
						intent.putExtra(CustomPopupDetailActivity.EXTRA_INDEX, ((Integer)v.getTag()).intValue());
						intent.putExtra(CustomPopupDetailActivity.EXTRA_BON_ID, c.getString(c.getColumnIndex("bonId")));
						// Passes valeur, the starting amount, while the row itself shows
						// valeurRestante.
						intent.putExtra(CustomPopupDetailActivity.EXTRA_MONTANT_INITIAL, c.getString(c.getColumnIndex("valeur")));
						startActivity(intent);
					}
				});
			}
			else {
				// Only clickability blocks clicks here; a listener set while this button served
				// another row stays attached.
				holder.detail.setClickable(false);
				holder.detail.setAlpha(100);				
			}
			if (burns != null) {
				burns.close();
			}
			return v;
		}
	}
	
	/**
	 * Caches a row's four child views; getView stores it as the row's tag.
	 */
	static class ViewHolder {
        public TextView title;
        public TextView expireDate;
        public TextView amount;
        public ImageButton detail;
    }
	
	/**
	 * Non-static inner class, so it writes the activity's fields directly and can only be built
	 * through an activity instance.
	 */
	private class AvailableDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    	
    	public AvailableDetailFragment() {
    		
    	}
    	
    	/* (non-Javadoc)
    	 * @see android.support.v4.app.Fragment#onStart()
    	 */
    	@Override
    	public void onStart() {

    		// Creates the loader on the first start and reuses it on later starts, redelivering
    		// its last cursor to onLoadFinished.
    		getSupportLoaderManager().initLoader(LOADER_BONS, null, this);

    		Cursor accountCursor = getContentResolver().query(Account.ACCOUNT_CONTENT_URI,
    				new String[] { "_id",
    				"cagnotte", 
    				"pointEarn", 
    				"nbRepas" }, null, null, null);

    		// Only the first account row is used; with no row, the amount keeps whatever text it
    		// had.
    		if (accountCursor != null && accountCursor.moveToFirst()) {
    			AvailableDetailActivity.this.mDispoAmount.setText(
    					String.format("%.2f", Float.parseFloat(accountCursor.getString(accountCursor.getColumnIndex("cagnotte")))) + "€");
    		}

    		AvailableDetailActivity.this.appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);
    		// Defaults to true, so the notice appears on every start, including each return from
    		// another activity, until the negative button stores false.
    		if (AvailableDetailActivity.this.appSettings.getBoolean("show_detail_dispo_popup", true)) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			// setCancelable(false) leaves the two buttons as the only way to close the dialog.
    			builder.setMessage(getResources().getText(R.string.no_cagnotte_dispo_msg))
    			.setCancelable(false)
    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			})
    			.setNegativeButton("Ne plus me rappeler", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    					SharedPreferences.Editor edit = AvailableDetailActivity.this.appSettings.edit();
    					edit.putBoolean("show_detail_dispo_popup", false);
    					edit.commit();
    				}
    			});
    			AlertDialog alert = builder.create();
    			alert.show();
    		}

    		// Same selection and order as the loader, used only to count bons for the remaining
    		// text; with zero rows that text is left unchanged.
    		Cursor c = getContentResolver().query(Bons.BONS_CONTENT_URI, 
    				new String[] { "_id",
    				"bonId",
    				"datAcquistion",
    				"datVal",
    				"valeur",
    				"valeurRestante" }, 
    				"valeurRestante> 0", null, "datVal ASC");
    		if (c != null) {
				if (c.getCount() > 0) {
					AvailableDetailActivity.this.mRemaining.setText(
							getResources().getString(R.string.cagnotte_no_expiration,
									c.getCount()));
				}   
				c.close();
			}
    		// Both cursors are read only here, so each start closes them.
    		if (accountCursor != null) {
    			accountCursor.close();
    		}
    		super.onStart();
    	}

    	/* (non-Javadoc)
    	 * @see android.support.v4.app.Fragment#onResume()
    	 */
    	@Override
    	public void onResume() {
    		super.onResume();
    	}
    	
    	/* (non-Javadoc)
    	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    	 */
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// attachToRoot is false because the fragment manager adds the returned view to the
    		// container itself.
    		View root = inflater.inflate(R.layout.bons_details_activity, container, false);
    		AvailableDetailActivity.this.appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);
    		AvailableDetailActivity.this.mBonsList = (ListView) root.findViewById(R.id.transactions_list);
    		TextView tv = (TextView) root.findViewById(R.id.screen_title);
    		Utils.setFont(getApplicationContext(), tv, "DiCnBk.ttf");
    		AvailableDetailActivity.this.mDispoAmount = (TextView) root.findViewById(R.id.tv_cagnotte_amount);
    		Utils.setFont(getApplicationContext(), mDispoAmount, "DiCnBk.ttf");
    		AvailableDetailActivity.this.mRemaining = (TextView) root.findViewById(R.id.remaining);
    		// Uses mBonsList, so it must come after the list is found.
    		createAdaptor();
    		return root;
    	}
    	
        private void createAdaptor() {
        	// Starts with no cursor; the list stays empty until onLoadFinished swaps one in.
        	mAdapter = new BonAdapter(getActivity(), null);            	
            mBonsList.setAdapter(mAdapter);
        }
        
        /* (non-Javadoc)
         * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
            case LOADER_BONS:
                // Sorting by datVal ascending puts the earliest datVal first; the selection
                // matches the count query in onStart.
                return new CursorLoader(getApplicationContext(), Bons.BONS_CONTENT_URI,
                        new String[] {
                		"_id",
        				"bonId",
        				"datAcquistion",
        				"datVal",
        				"valeur",
        				"valeurRestante" },
                        "valeurRestante > 0",        
                        null, // Parameters for the selection
                        "datVal ASC");
            default:
                return null; 
            }
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        	// swapCursor returns the old cursor without closing it; the loader owns and closes the
        	// cursors it delivers.
        	mAdapter.swapCursor(data);
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        	// Drops the adapter's reference before the loader closes its cursor.
        	mAdapter.swapCursor(null);
        }
    }
}
