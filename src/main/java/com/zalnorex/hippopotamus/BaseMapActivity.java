/*
 * Gives map screens the same frame as BaseActivity on top of the Maps MapActivity: base_activity
 * with its sliding drawer, an optional custom title with a lock button, and login checks against
 * the "appLogin" preferences. Both "login" and "password" must be non-empty for the lock button to
 * show and for the account and info buttons to open their screens; otherwise those buttons go to
 * LoginActivity. Unlike BaseActivity it keeps the default saved state. Since it stays abstract,
 * each subclass still supplies the isRouteDisplayed that MapActivity requires.
 */
package com.zalnorex.hippopotamus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.zalnorex.hippopotamus.database.Bons;
import com.cyderix.hippopotamus.R;

public abstract class BaseMapActivity extends com.google.android.maps.MapActivity implements View.OnClickListener {
	/**
	 * Backed by the "appLogin" file; only login and password are read or written through it here.
	 */
	SharedPreferences	appSettings;
	/**
	 * Stays null for screens that called setNoTitle.
	 */
	ImageButton lockButton;
	private boolean noTitle = false;
	
	/**
	 * Takes effect only if called before onCreate below, which reads the flag once.
	 */
	protected void setNoTitle() {
		noTitle = true;
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = this.getSharedPreferences("appLogin", MODE_PRIVATE);
        // The feature request has to come before setContentView.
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
        
        // Each drawer button is handled by onClick in this class.
        slidingDrawer.findViewById(R.id.Button01).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button02).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button03).setOnClickListener(this);
        slidingDrawer.findViewById(R.id.Button04).setOnClickListener(this);
        
        if (!noTitle) {
        	lockButton = (ImageButton) findViewById(R.id.lock_btn);
        	lockButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
					builder.setMessage(getResources().getText(R.string.quit_msg))
					.setCancelable(false)
					.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Emptying both values is what onResume and onClick treat as logged
							// out; commit saves them before LoginActivity starts.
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

	@Override
	protected void onResume() {
		// Checked on each resume, since logging in or out can happen on another screen.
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
		// Clears any activities above an existing LoginActivity, then finishes this map screen.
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
				// The bon count only decides whether checkedId is stored; MyAccountActivity opens
				// regardless.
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
						// A local variable hiding the field: the write lands in "appSettings",
						// separate from the login file.
						SharedPreferences appSettings = this.getSharedPreferences("appSettings", MODE_PRIVATE);
						SharedPreferences.Editor editor = appSettings.edit();
						editor.putInt("checkedId", R.id.rb_bons);
						editor.commit();
					}
				}
				if (c != null) {
					c.close();
				}
				Intent acc = new Intent(getApplicationContext(), MyAccountActivity.class);
				startActivity(acc);
			} else {
				// When not logged in, the user goes to login and this screen finishes, so back
				// does not return here.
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
		// No login check for the fidelity and map entries.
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
		// Closes the drawer after any click.
		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		slidingDrawer.animateClose();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);

		// Menu toggles the drawer and consumes the key; back closes an open drawer first and
		// reaches the default handling only when the drawer is already closed.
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
