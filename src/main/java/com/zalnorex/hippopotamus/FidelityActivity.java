/*
 * Shows a three-tab information screen. The activity adds a fragment whose radio group decides
 * which of three pre-inflated pages sits in a shared host layout: benefit texts, how-it-works
 * texts, or terms loaded in a WebView. The fragment stores the radio group, host and pages in
 * fields of the enclosing activity. Each tab switch clears the host, adds the chosen page and
 * sends a tracking event, and onStart forces the first tab. onLock only shows a disconnected
 * toast.
 */
package com.zalnorex.hippopotamus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.hippopotamus.utils.Tracker;
import com.cyderix.hippopotamus.R;

public class FidelityActivity extends BaseActivity {
	
	SharedPreferences appSettings;
	LinearLayout mHostView;
	RadioGroup mRadioGroup;
	private View mAvantagesView;
	private View mCCMView;
	private View mCGUView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FidelityFragment()).commit();
	
	
	
	}
	
	/**
	 * Being a non-static inner class, the fragment reaches the activity's fields and Context
	 * methods such as getSharedPreferences and getApplicationContext directly.
	 */
	public class FidelityFragment extends Fragment {


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view to the
			// container itself.
			View root = inflater.inflate(R.layout.fidelity_activity, container, false);		
			

			
			appSettings = getSharedPreferences("appSettings",MODE_PRIVATE);
		
			mRadioGroup = (RadioGroup)root.findViewById(R.id.account_radio_group);

			// The listener reads mHostView, which is assigned below; it can only fire after this
			// method returns, once onStart calls check() or the user taps a tab.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					updateHostDisplay(checkedId);
				}
			});

			mHostView = (LinearLayout)root.findViewById(R.id.host_layout);


			// The three pages are inflated once per view creation and kept, so switching tabs
			// reuses them. Passing the container without attaching gives them its layout params.
			mAvantagesView = inflater.inflate(R.layout.avantages_view, container, false);
			TextView tv = (TextView)mAvantagesView.findViewById(R.id.av_cagnottez);
			// Html.fromHtml turns the resource's markup into styled spans, and the SPANNABLE
			// buffer type stores the text as a Spannable.
			tv.setText(Html.fromHtml(getString(R.string.info_cagnottez)), TextView.BufferType.SPANNABLE);
			TextView tvP = (TextView)mAvantagesView.findViewById(R.id.av_offres);
			tvP.setText(Html.fromHtml(getString(R.string.info_offers)), TextView.BufferType.SPANNABLE);
			TextView tt = (TextView)mAvantagesView.findViewById(R.id.av_mentions);
			tt.setText(Html.fromHtml(getString(R.string.info_mention_avantage)), TextView.BufferType.SPANNABLE);

			mCCMView = inflater.inflate(R.layout.ccm_view, container, false);
			tv = (TextView)mCCMView.findViewById(R.id.ccm_text_1);
			tv.setText(Html.fromHtml(getString(R.string.info_ccm_1)), TextView.BufferType.SPANNABLE);
			tv = (TextView)mCCMView.findViewById(R.id.ccm_text_2);
			tv.setText(Html.fromHtml(getString(R.string.info_ccm_2)), TextView.BufferType.SPANNABLE);
			tv = (TextView)mCCMView.findViewById(R.id.ccm_text_3);
			tv.setText(Html.fromHtml(getString(R.string.info_ccm_3)), TextView.BufferType.SPANNABLE);
			tv = (TextView)mCCMView.findViewById(R.id.ccm_text_4);
			tv.setText(Html.fromHtml(getString(R.string.info_ccm_4)), TextView.BufferType.SPANNABLE);

			mCGUView = inflater.inflate(R.layout.cgu_view, container, false);
			WebView webView = (WebView)mCGUView.findViewById(R.id.webView);
			// The terms page is a bundled HTML asset, loaded once here when the fragment's view is
			// built.
			webView.loadUrl("file:///android_asset/cgu.html");

			return root;

		}


		/**
		 * Clearing the host first keeps a single page in it. It also detaches the previous page,
		 * because adding a view that still has a parent throws.
		 */
		public void updateHostDisplay(int checkedId) {
			mHostView.removeAllViews();
			// An id that matches no case leaves the host empty and sends no tracking, for example
			// -1 when the group has no selection.
			switch(checkedId) {
			case R.id.rb_avantages:
				mHostView.addView(mAvantagesView);
				Tracker.sendTrackingRequestForView(getApplicationContext(), "enSavoirPlus", "adv");
				break;
			case R.id.rb_how:
				mHostView.addView(mCCMView);
				Tracker.sendTrackingRequestForView(getApplicationContext(), "enSavoirPlus", "ccc");
				break;
				
			case R.id.rb_cgu:
				mHostView.addView(mCGUView);
				Tracker.sendTrackingRequestForView(getApplicationContext(), "enSavoirPlus", "cgu");
				break;
			}
		}

		@Override
		public void onStart() {
			// check() fires the change listener only when the selection changes, so the explicit
			// call fills the host when the tab was already selected, and tracking goes once.
			int checked = mRadioGroup.getCheckedRadioButtonId();
			mRadioGroup.check(R.id.rb_avantages);
			if (checked == R.id.rb_avantages) {
				updateHostDisplay(R.id.rb_avantages);
			}
			super.onStart();
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		
		
	}

	@Override
	public void onLock() {
		
		Toast.makeText(getApplicationContext(), R.string.vous_etes_deconnecte , Toast.LENGTH_LONG).show();	
		
	
		
		
	}
}
