/*
 * Shows one record's details in a title-less popup window. onCreate reads the record id and an
 * initial amount from the launching intent's extras and binds six text fields. Each onStart then
 * queries the content provider for rows whose bonId matches and fills the fields from the first
 * row. The initial amount comes from the extras, while every other field comes from the cursor.
 * The close button only finishes the activity.
 */
package com.zalnorex.hippopotamus;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Burns;
import com.cyderix.hippopotamus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomPopupDetailActivity extends Activity {
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_BON_ID = "bon_id";
	public static final String EXTRA_MONTANT_INITIAL = "montant_initial";
	String mBonId;
	private int mIndex;
	private TextView mTitle;
	TextView mMontantIni;
	TextView utilPartial;
	TextView mCarteNum;
	TextView mResto;
	TextView mMontantUtil;
	TextView mAddition;
	String mMontantIniString;
	
	/**
	 * Empty defaults keep both strings non-null when the intent carries no extras at all.
	 */
	public CustomPopupDetailActivity() {
		mBonId = "";
		mMontantIniString = "";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_popup_detail_activity);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIndex = extras.getInt(EXTRA_INDEX);
			mBonId = extras.getString(EXTRA_BON_ID);
			mMontantIniString = extras.getString(EXTRA_MONTANT_INITIAL);
		}
		
		mTitle = (TextView)findViewById(R.id.title);
		
		mMontantIni = (TextView)findViewById(R.id.txt1);
		utilPartial = (TextView)findViewById(R.id.txt2);
		mCarteNum = (TextView)findViewById(R.id.txt3);
		mResto = (TextView)findViewById(R.id.txt4);
		mMontantUtil = (TextView)findViewById(R.id.txt5);
		mAddition = (TextView)findViewById(R.id.txt6);
		Button close = (Button)findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public void onStart() {
		String [] projection = {
				"_id",
				"addition",
				"bonId",
				"carId",
				"dateDepense",
				"montant",
				"restaurant"};
		
		String whereClause = "bonId= ?";
		
		String [] whereArgs = {mBonId};
		
		// The id is bound through the "?" placeholder as an argument value rather than spliced
		// into the selection text.
		Cursor c = getContentResolver().query(Burns.BURNS_CONTENT_URI, projection, whereClause, whereArgs, null);
		if(c!= null && c.moveToFirst()) {	
			mTitle.setText(String.format("N\u00b0%1$s",mBonId));
			// Amounts are stored as strings, parsed as floats and formatted to two decimals in the
			// device locale (for example "12.5" becomes "12.50"). The result is substituted into
			// an HTML resource string that Html.fromHtml renders.
			mMontantIni.setText(Html.fromHtml(getString(R.string.montant_initial,String.format("%.2f", Float.parseFloat(mMontantIniString)))));
			// dateDepense holds epoch milliseconds, which are passed straight to Date and shown as
			// dd/MM/yyyy.
			Date date = new Date(c.getLong(c.getColumnIndex("dateDepense")));
			SimpleDateFormat formateur = new SimpleDateFormat("dd/MM/yyyy");
			utilPartial.setText(Html.fromHtml(getString(R.string.utilisation_partielle,formateur.format(date))));
			mCarteNum.setText(Html.fromHtml(getString(R.string.carte_num,c.getString(c.getColumnIndex("carId")))));
			mResto.setText(Html.fromHtml(getString(R.string.restaurant, c.getString(c.getColumnIndex("restaurant")))));
			mMontantUtil.setText(Html.fromHtml(getString(R.string.montant_utilise, String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("montant")))))));
			mAddition.setText(Html.fromHtml(getString(R.string.addition_de, String.format("%.2f", Float.parseFloat(c.getString(c.getColumnIndex("addition")))))));
		}
		// Read only here, so each start closes it.
		if (c != null) {
			c.close();
		}
		super.onStart();
	}

}
