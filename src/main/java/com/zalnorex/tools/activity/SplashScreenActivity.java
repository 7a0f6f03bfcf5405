package com.zalnorex.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Subclasses must set this before onStart, or the Intent in next() has no target class.
	 */
	protected static Class nextActivity = null;
	
	protected static long SPLASH_DURATION = 3000;				// 3s delay
	
	protected boolean cancelled = false;
	protected LaunchNext nextActivityTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new task is started on every onStart, so returning to this screen runs the delay
		// again.
		nextActivityTask = new LaunchNext();
		nextActivityTask.execute();
	}
	
	/**
	 * Initialize the SplashScreen with everything needed to
	 * display it properly
	 * 
	 * Called right before the background processing
	 */
	protected void init() {
		// Leave this empty !
	}
	
	/**
	 * Launch next activity
	 * 
	 * <p>If you require a specific behaviour you might override this
	 * method to implemented your own.
	 */
	protected void next() {
		Intent nextRoute = new Intent(this.getApplicationContext(), nextActivity);
		startActivity(nextRoute);
		// Finished, so back from the next activity leaves the app instead of rerunning the splash.
		finish();
	}
	
	/**
	 * Stop the launching if the user presses a key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancelling only stops next() from running in onPostExecute; the key press is still
		// passed on as usual.
		nextActivityTask.cancel(true);
		return super.onKeyDown(keyCode, event);
	}

	public class LaunchNext extends AsyncTask<Void, Void, Void> {
		
		long startTime;
		
		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
			SplashScreenActivity.this.init();
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			// The time spent in init() counts toward the delay, e.g. 1200 ms of init leaves a 1800
			// ms sleep; init taking 3000 ms or more leaves no sleep.
			long elapsedTime = System.currentTimeMillis() - startTime;
			// Wait the minimal duration
			if (elapsedTime < SPLASH_DURATION) {
				SystemClock.sleep(SPLASH_DURATION - elapsedTime);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!this.isCancelled()) {
				SplashScreenActivity.this.next();
			}
		}
	}

}
