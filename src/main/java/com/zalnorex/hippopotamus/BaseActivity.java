/*
 * Base for the app's fragment screens. It lays out base_activity with a sliding drawer of four
 * navigation buttons and, unless setNoTitle was called, a custom title with a lock button. A user
 * counts as logged in when both "login" and "password" in the "appLogin" preferences are
 * non-empty. onResume shows the lock button only in that case, and the lock dialog clears both
 * values and sends the user to LoginActivity. The account and info buttons check the same rule and
 * redirect to login otherwise, while the menu key toggles the drawer and back closes it before
 * leaving.
 */
package com.zalnorex.hippopotamus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.zalnorex.hippopotamus.database.Bons;
import com.cyderix.hippopotamus.R;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the "appLogin" preferences; AvailableDetailActivity declares its own appSettings,
	 * which hides this one in its code.
	 */
	SharedPreferences	appSettings;
	/**
	 * Null when setNoTitle was called, since it lives only in the custom title; onResume checks
	 * for that.
	 */
	ImageButton lockButton;
	private boolean noTitle = false;
	
	/**
	 * Must be called before BaseActivity.onCreate, which reads noTitle once while choosing the
	 * window feature.
	 */
	protected void setNoTitle() {
		noTitle = true;
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appSettings = this.getSharedPreferences("appLogin", MODE_PRIVATE);
        // Window features must be requested before setContentView, hence this order.
        if (noTitle) {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else{
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        setContentView(R.layout.base_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

        final Button slideHandleButton = (Button) findViewById(R.id.slideHandleButton);
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                slideHandleButton.setBackgroundResource(R.drawable.slider_handle_selected);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                slideHandleButton.setBackgroundResource(R.drawable.slider_handle_normal);                
            }
        });
        
        // All four drawer buttons route to onClick below.
        slidingDrawer.findViewById(R.id.Button01).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button02).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button03).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button04).setOnClickListener(this);
        
        if (!noTitle) {
        	lockButton = (ImageButton) findViewById(R.id.lock_btn);
        	lockButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        			builder.setMessage(getResources().getText(R.string.quit_msg))
        			.setCancelable(false)
        			.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					// commit writes synchronously, so LoginActivity started by onLock
        					// reads the emptied values.
        					SharedPreferences.Editor edit = appSettings.edit();
        					edit.putString("login", "");
        					edit.putString("password", "");
        					edit.commit();
        					lockButton.setVisibility(View.INVISIBLE);
        					onLock();
        				}
        			})
        			.setNegativeButton("Non", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        				}
        			});
        			AlertDialog alert = builder.create();
        			alert.show();
        		}
        	});
        }
    }
	
	/**
	 * The screens' fragments are inner classes that the system can't re-create, and each onCreate
	 * adds its own anew, so their saved state is left out.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("android:support:fragments");
	}
	
	@Override
	protected void onResume() {
		// Rechecked on every resume because the credentials can be set or cleared while another
		// screen is in front.
		if (lockButton != null){
			if (!"".equals(appSettings.getString("login", "")) &&
				!"".equals(appSettings.getString("password", ""))) {
				lockButton.setVisibility(View.VISIBLE);
			}
			else {
				lockButton.setVisibility(View.INVISIBLE);
			}
		}
		super.onResume();
	}
	
	public void onLock() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LoginActivity in the
		// task; this screen then finishes too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			// Ouvrir panneau mon compte
			if (!"".equals(appSettings.getString("login", ""))
					&& !"".equals(appSettings.getString("password", ""))) {
				// The account screen opens either way; this query only decides whether checkedId
				// is set to rb_bons, which happens when at least one bon has valeurRestante above
				// zero.
				Cursor c = getContentResolver().query(Bons.BONS_CONTENT_URI, 
						new String[] {
						"_id",
						"bonId",
						"datAcquistion",
						"datVal",
						"valeur",
						"valeurRestante" }, 
						"valeurRestante> 0", null, "datVal ASC");
				if (c != null ) {
					if (c.getCount() > 0) {
						// This local hides the field, so checkedId goes to the "appSettings" file,
						// not to "appLogin".
						SharedPreferences appSettings = this.getSharedPreferences("appSettings", MODE_PRIVATE);
						SharedPreferences.Editor editor = appSettings.edit();
						editor.putInt("checkedId", R.id.rb_bons);
						editor.commit();
					}
				}
				if (c != null) {
					c.close();
				}
				// Started without CLEAR_TOP, so this screen stays beneath it.
				Intent acc = new Intent(getApplicationContext(), MyAccountActivity.class);
				startActivity(acc);
			} else {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.Button02:
			// Ouvrir panneau mon info
			if (!"".equals(appSettings.getString("login", ""))
					&& !"".equals(appSettings.getString("password", ""))) {
				Intent info = new Intent(getApplicationContext(), MyInfoActivity.class);			
				startActivity(info);
			} else {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		// The fidelity and map screens need no login.
		case R.id.Button03:
			// Ouvrir panneau fidelity
			Intent fid = new Intent(getApplicationContext(), FidelityActivity.class);
			fid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(fid);
			break;
		case R.id.Button04:
			// Ouvrir panneau map
			Intent map = new Intent(getApplicationContext(), MapActivity.class);
			map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(map);
			break;
		}
		// Runs after every click, closing the drawer behind the new screen.
		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		slidingDrawer.animateClose();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);

		// The menu key is consumed in every case; back is consumed only when it closes an open
		// drawer, otherwise the default handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			slidingDrawer.animateToggle();
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (slidingDrawer.isOpened()) {
				slidingDrawer.animateClose();
			}
			else {
				return (super.onKeyDown(keyCode, event));
			}
		}
		else {
			return (super.onKeyDown(keyCode, event));
		}
		return true;
	}
}
