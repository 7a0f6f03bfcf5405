/*
 * Shows the account's pot in progress next to the transactions building toward it. The fragment
 * reads the account row on each start to get the pot amount and the meal count. Meanwhile a
 * CursorLoader keeps the list adapter fed with status-2 transactions ordered by datVal. The
 * adapter fills leading cells from the cursor and draws the rest as numbered visits not yet made.
 * An explanatory dialog appears on each start until the user taps the don't-remind button, which
 * stores a flag in the appSettings preferences.
 */
package com.zalnorex.hippopotamus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Transactions;
import com.zalnorex.hippopotamus.views.Utils;
import com.cyderix.hippopotamus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists in-progress transactions (statut 2) in four fixed cells, with the pot in progress and
 * how many visits remain.
 */
public class InProgressDetailActivity extends BaseActivity {
	/**
	 * Assigned in both onCreateView and onStart; the dialog's button writes through the value set
	 * in onStart.
	 */
	SharedPreferences appSettings;
	private TransactionAdapter mAdapter;
	/**
	 * This is the only id onCreateLoader handles; any other id gets a null loader.
	 */
	private static final int LOADER_TRANSACTIONS = 0;
	TextView mEncoursAmount;
	ListView mTransactionsList;
	private TextView mRemaining;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new InProgressDetailFragment()).commit();
	}

	private class InProgressDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {



		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.transactions_details_activity, container, false);		
			appSettings = getSharedPreferences("appSettings",MODE_PRIVATE);
			mTransactionsList = (ListView)root.findViewById(R.id.transactions_list);

			TextView screenTitle = (TextView)root.findViewById(R.id.screen_title);
			Utils.setFont(getApplicationContext(), screenTitle, "DiCnBk.ttf");
			mEncoursAmount = (TextView)root.findViewById(R.id.tv_cagnotte_amount);
			mRemaining = (TextView)root.findViewById(R.id.remaining);
			createAdaptor();
			return root;
		}

		@Override
		public void onStart() {
			// initLoader reuses an existing loader with this id across restarts instead of
			// starting a new query, and redelivers that loader's latest cursor to onLoadFinished.
			getSupportLoaderManager().initLoader(LOADER_TRANSACTIONS, null, this);
			Cursor c = getContentResolver().query(Account.ACCOUNT_CONTENT_URI, new String [] {"_id","cagnotte","pointEarn","nbRepas"}, null,null, null);
			if(c!= null && c.moveToFirst()) {	
				// pointEarn is shown as the pot amount, so "7.5" becomes "7.50€".
				mEncoursAmount.setText(String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("pointEarn"))))+"\u20ac");
				int nb_repas = c.getInt(c.getColumnIndex("nbRepas"));
				// Remaining visits are 4 minus nbRepas, matching the four cells; nbRepas 1 shows
				// 3.
				mRemaining.setText(getResources().getString(R.string.visit_left_x, 4 - nb_repas));
			}
			// Read only here, so each start closes it.
			if (c != null) {
				c.close();
			}


			appSettings = getSharedPreferences("appSettings",MODE_PRIVATE);
			// The default is true, so the dialog shows on every start until the flag is stored as
			// false.
			boolean showPopup = appSettings.getBoolean("show_detail_encours_popup", true);
			if (showPopup) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Because the dialog is not cancelable, back or an outside tap cannot dismiss it;
				// only the two buttons can.
				builder.setMessage(getResources().getText(R.string.cagnotte_dispo_msg))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.ne_plus_me_rappeler, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						SharedPreferences.Editor editor = appSettings.edit();
						editor.putBoolean("show_detail_encours_popup", false);
						editor.commit();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}	
			super.onStart();
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		private void createAdaptor() {
			// The adapter starts with no cursor. onLoadFinished swaps the loaded cursor in, and
			// onLoaderReset swaps it back to null.
			mAdapter = new TransactionAdapter(getActivity(), null);
			mTransactionsList.setAdapter(mAdapter);
		}


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			CursorLoader loader = null;

			switch (id) {
			case LOADER_TRANSACTIONS:

				loader = new CursorLoader(
						getApplicationContext(),
						Transactions.TRANSACTIONS_CONTENT_URI,
						new String[] {"_id",
								"created",
								"datVal",
								"valueTTC",
								"pointAqui",
								"restaurant",
								"statut"},
								"statut= 2",
								null,
								"datVal ASC");

				break;
			default:
				break;
			}

			return loader;
		}



		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// swapCursor, unlike changeCursor, leaves the old cursor open, since the loader owns
			// it and closes it.
			mAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.swapCursor(null);
		}

	}

	public class TransactionAdapter extends SimpleCursorAdapter {

		Context context;

		public TransactionAdapter(Context context, Cursor c) {
			// Empty from/to arrays mean no column is bound automatically, so getView sets every
			// field by hand. Flags 0 registers no content observer.
			super(context, R.layout.transaction_row, c, new String[0], new int [0], 0);
			this.context = context;
		}

		// Always shows four cells: filled ones for existing rows, empty placeholders for the rest
		@Override
		public int getCount() {
			return 4;	
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cursor c = getCursor();
			View v;
			// Positions past the cursor's row count, or every position when there is no cursor,
			// get a placeholder. With 2 transactions, cells 1–2 are filled and cells 3–4 are
			// empty; rows beyond the fourth are never shown because getCount is 4.
			if(c != null && position < c.getCount()) {
				// super.getView moves the cursor and may reuse convertView. That view can be a
				// placeholder built below with no tag, hence the null-holder check.
				v = super.getView(position, convertView, parent);
				ViewHolder holder = (ViewHolder)v.getTag();
				if (holder == null) {
					holder = new ViewHolder();
					holder.index = (TextView)v.findViewById(R.id.cell_index);
					holder.restoName = (TextView)v.findViewById(R.id.resto_name);
					holder.date = (TextView)v.findViewById(R.id.date);
					holder.cumul = (TextView)v.findViewById(R.id.cumul);
					holder.expireDate = (TextView)v.findViewById(R.id.expire_date);
					v.setTag(holder);
				}
				Date date;
				SimpleDateFormat formateur = new SimpleDateFormat("dd/MM/yyyy");
				c.moveToPosition(position);
				v.setBackgroundResource(R.drawable.bg_full_cell);
				// Cells are numbered from 1, so position 0 shows "1".
				holder.index.setText(""+(position+1));
				holder.restoName.setText(getResources().getString(R.string.resto_name,c.getString(c.getColumnIndex("restaurant"))));
				date = new Date(c.getLong(c.getColumnIndex("created")));
				holder.date.setText(formateur.format(date));
				// Visibility and colour are set on every bind, because a recycled placeholder
				// arrives with hidden fields and black text.
				holder.restoName.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.VISIBLE);
				holder.expireDate.setVisibility(View.VISIBLE);
				holder.cumul.setTextColor(getResources().getColor(android.R.color.white));
				// The cumul string gets two two-decimal values: pointAqui first, then valueTTC.
				holder.cumul.setText(getResources().getString(R.string.cumul_cell, String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("pointAqui")))),  String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("valueTTC"))))));
				Date dateVal = new Date(c.getLong(c.getColumnIndex("datVal")));
				holder.expireDate.setText(getResources().getString(R.string.expire_le,formateur.format(dateVal)));	
			}
			else{
				LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				// Placeholders ignore convertView and are inflated fresh each time, with no
				// parent.
				v = inflater.inflate(R.layout.transaction_row, null);
				v.setBackgroundResource(R.drawable.bg_empty_cell);
				((TextView)v.findViewById(R.id.cell_index)).setText(""+(position+1));
				((TextView)v.findViewById(R.id.resto_name)).setVisibility(View.INVISIBLE);
				((TextView)v.findViewById(R.id.date)).setVisibility(View.INVISIBLE);			
				((TextView)v.findViewById(R.id.expire_date)).setVisibility(View.INVISIBLE);
				TextView msg = (TextView)v.findViewById(R.id.cumul);
				msg.setTextColor(getResources().getColor(android.R.color.black));
				// The text is the 1-based visit number followed by the resource text, so the third
				// cell starts with "3".
				msg.setText((position+1)+getResources().getText(R.string.visite_pas_realise).toString());

			}
			return v;
		}


	}

	/**
	 * Stored as the tag of each filled cell, so its findViewById lookups run once per inflated
	 * row.
	 */
	static class ViewHolder{
		public TextView index;
		public TextView restoName;
		public TextView date;
		public TextView cumul;
		public TextView expireDate;
	}



}
