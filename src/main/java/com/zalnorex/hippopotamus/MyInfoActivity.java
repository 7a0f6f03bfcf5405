/*
 * Shows the account holder's profile and their active cards as two tabs, chosen by a radio group,
 * inside one host layout. onCreateView inflates both tab views once and hooks the radio listener.
 * onViewCreated fills the views from the account and cards content providers. onStart then selects
 * the profile tab, and onResume scrolls both views back to the top. The fragment stores the views,
 * the radio group and the host in fields of the enclosing activity, and updateHostDisplay reads
 * them there.
 */
package com.zalnorex.hippopotamus;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Cartes;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.cyderix.hippopotamus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyInfoActivity extends BaseActivity {

	LinearLayout mHostView;
	RadioGroup mRadioGroup;
	SharedPreferences appSettings;

	/**
	 * Each tab view is inflated once per fragment view and moved in and out of mHostView. It is
	 * never re-inflated, so the text set in onViewCreated stays on it across tab switches.
	 */
	private View mVousView;
	private View mCarteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added on every onCreate, with no check on savedInstanceState.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, new MyInfoFragment()).commit();
	}

	public class MyInfoFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View root = inflater.inflate(
					R.layout.my_info_activity, container, false);
			appSettings = getSharedPreferences("appSettings",
					Context.MODE_PRIVATE);
			// The listener goes on before onStart checks rb_vous, so that check fires it when the
			// selection changes.
			mRadioGroup = (RadioGroup) root.findViewById(R.id.account_radio_group);
			mRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							updateHostDisplay(checkedId);
						}
					});
			mHostView = (LinearLayout)root.findViewById(R.id.host_layout);
			// The tab views are inflated against container only for layout parameters and are not
			// attached here. updateHostDisplay attaches one of them at a time.
			mVousView = inflater.inflate(R.layout.vous_view, container, false);
			mCarteView = inflater.inflate(R.layout.cartes_view, container, false);
			
			return root;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			
			// This counts the active cards actually placed in the four slots below, so it ends
			// between 0 and 4.
			int cardCount = 0;
			Cursor c = getContentResolver().query(Account.ACCOUNT_CONTENT_URI, 
					Account._FULL_PROJECTION, null, null, null);
			// Only the first account row is read. An empty cursor leaves every profile field at
			// its layout default.
			if(c.moveToFirst()) {
				String date = c.getString(c.getColumnIndex("created"));
				if(date != null) {

					try {
						// The stored value is parsed as year-month-day digits and rewritten as
						// day, full month name and year in the default locale. Text that does not
						// match the pattern throws ParseException, and the date field is left
						// unchanged.
						SimpleDateFormat parser=new SimpleDateFormat("yyyy-MM-dd");
						Date parsedDate = parser.parse(date);
						SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
						date = formatter.format(parsedDate);

						((TextView)mVousView.findViewById(R.id.date_value)).setText(date);
					} catch (ParseException e) {
						// A parse failure is only logged. The other fields below are still filled.
						e.printStackTrace();
					}
				}
				
				String firstName = c.getString(c.getColumnIndex("firstName"));
				if(firstName != null) {
					((TextView)mVousView.findViewById(R.id.firstname_value)).setText(firstName);					
				}

				String lastName = c.getString(c.getColumnIndex("lastName"));
				if(lastName != null) {
					((TextView)mVousView.findViewById(R.id.name_value)).setText(lastName);					
				}
				
				String birthDate = c.getString(c.getColumnIndex("birthDate"));
				if(birthDate != null) {
					// The birth date is split on "-" and expected in year, month, day order, so
					// the parts are written back reversed into the day, month and year fields. Any
					// other number of parts, including an empty string that splits to zero parts,
					// leaves all three fields blank.
					String[] bdParts = TextUtils.split(birthDate, "-");
					if(bdParts.length == 3) {
						((TextView)mVousView.findViewById(R.id.birth_value_day)).setText(bdParts[2]);
						((TextView)mVousView.findViewById(R.id.birth_value_month)).setText(bdParts[1]);
						((TextView)mVousView.findViewById(R.id.birth_value_year)).setText(bdParts[0]);
					}
				}
				
				String email = c.getString(c.getColumnIndex("email"));
				if(email != null) {
					((TextView)mVousView.findViewById(R.id.email_value)).setText(email);					
				}
				
				String phone = c.getString(c.getColumnIndex("mobilePhone"));
				if(phone != null) {
					((TextView)mVousView.findViewById(R.id.tel_value)).setText(phone);					
				}
				
				String address = c.getString(c.getColumnIndex("address"));
				if(address != null) {
					((TextView)mVousView.findViewById(R.id.addr_value)).setText(address);					
				}
				
				String zipCode = c.getString(c.getColumnIndex("zipCode"));
				if(zipCode != null) {
					((TextView)mVousView.findViewById(R.id.postcode_value)).setText(zipCode);					
				}
				
				String city = c.getString(c.getColumnIndex("city"));
				if(city != null) {
					((TextView)mVousView.findViewById(R.id.city_value)).setText(city);					
				}
				
				String job = c.getString(c.getColumnIndex("profession"));
				if(job != null) {
					((TextView)mVousView.findViewById(R.id.job_value)).setText(job);					
				}
					
			}
			c.close();
			
			// Only cards with etat equal to 1 are fetched, sorted by created, so slot 1 gets the
			// earliest row under that column's ordering.
			c = getContentResolver().query(Cartes.CARTES_CONTENT_URI, new String[]{
					"CardId", "etat"
				}, "etat = 1", null, "created");
			int cardIdColId = c.getColumnIndex("CardId");
			
			// The four checks walk the cursor one row at a time, so slots fill in cursor order and
			// stop at the first missing row. With six active cards, only the first four are shown
			// and cardCount ends at 4.
			if(c.moveToFirst()) {
				((TextView)mCarteView.findViewById(R.id.card_number_1)).setText(
						"N\u00b0 " +  c.getString(cardIdColId));
				((ImageView)mCarteView.findViewById(R.id.card_image_1)).setImageResource(R.drawable.carte_on);
				cardCount++;
			}
			if(c.moveToNext()) {
				((TextView)mCarteView.findViewById(R.id.card_number_2)).setText(
						"N\u00b0 " + c.getString(cardIdColId));
				((ImageView)mCarteView.findViewById(R.id.card_image_2)).setImageResource(R.drawable.carte_on);
				cardCount++;
			}
			if(c.moveToNext()) {
				((TextView)mCarteView.findViewById(R.id.card_number_3)).setText(
						"N\u00b0 " + c.getString(cardIdColId));
				((ImageView)mCarteView.findViewById(R.id.card_image_3)).setImageResource(R.drawable.carte_on);
				cardCount++;
			}
			if(c.moveToNext()) {
				((TextView)mCarteView.findViewById(R.id.card_number_4)).setText(
						"N\u00b0 " + c.getString(cardIdColId));
				((ImageView)mCarteView.findViewById(R.id.card_image_4)).setImageResource(R.drawable.carte_on);
				cardCount++;
			}
			// The card count shown below comes from the filled slots, not from the cursor's row
			// count.
			c.close();
			
			((TextView)mCarteView.findViewById(R.id.card_count)).setText(Integer.toString(cardCount));
			
		}
		
		/**
		 * The host is cleared first, then the view matching the checked id is attached, and a
		 * tracking request is sent for that tab. Any other id, such as the -1 a cleared group
		 * reports, leaves the host empty and sends nothing.
		 */
		public void updateHostDisplay(int checkedId) {
			mHostView.removeAllViews();
			switch(checkedId) {
			case R.id.rb_vous:
				mHostView.addView(mVousView);
				Tracker.sendTrackingRequestForView(getApplicationContext(),
						"perso", "you");
				break;
			case R.id.rb_cartes:
				mHostView.addView(mCarteView);
				Tracker.sendTrackingRequestForView(getApplicationContext(),
						"perso","cards");
				break;
			}
		}
		
		@Override
		public void onStart() {
			Cursor accountCursor = getContentResolver().query(
					Account.ACCOUNT_CONTENT_URI, new String[] { "_id", "cagnotte", "pointEarn",
							"nbRepas" }, null, null, null);
			// The cursor is only positioned and never read here, so it is closed at once.
			if (accountCursor != null) {
				accountCursor.moveToFirst();
				accountCursor.close();
			}
			
			// Every start resets to the profile tab, whatever tab was open before; the listener
			// fills the host when the selection changes, the explicit call when it doesn't.
			int checked = mRadioGroup.getCheckedRadioButtonId();
			mRadioGroup.check(R.id.rb_vous);
			if (checked == R.id.rb_vous) {
				updateHostDisplay(R.id.rb_vous);
			}
			// super.onStart runs only after the default tab is in place.
			super.onStart();
		}
		
		@Override
		public void onResume() {
			// Each tab view is searched for its own view with the scrollView1 id. A view without
			// one is skipped, so returning to the screen always starts both tabs at the top.
			if (mVousView != null) {
				ScrollView sv = (ScrollView)mVousView.findViewById(R.id.scrollView1);
				if (sv != null) {
					sv.scrollTo(0, 0);
				}
			}
			if (mCarteView != null) {
				ScrollView sv = (ScrollView)mCarteView.findViewById(R.id.scrollView1);
				if (sv != null) {
					sv.scrollTo(0, 0);
				}
			}
			super.onResume();
		}
	}
}
