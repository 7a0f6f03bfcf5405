/*
 * Shows a full-screen splash with an animated spinner while three background tasks run, then opens
 * either the account screen or the login screen. onResume queues the restaurant, identification
 * and discount tasks with TaskManager, with this activity as their listener. When the
 * identification task completes, or when an error is reported, the callback posts the tracking
 * runnable and a delayed message to SplashHandler, whose arg1 picks the destination. The delay
 * keeps the splash visible for at least MINIMUM_LAUNCH_TIME after launchTime. The stopped flag,
 * set by the back key, stops later callbacks from scheduling navigation.
 */
package com.zalnorex.hippopotamus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.cyderix.hippopotamus.R;

public class SplashActivity extends Activity implements TaskListener {

	/**
	 * Milliseconds the splash must stay visible, counted from launchTime.
	 */
	private static final int MINIMUM_LAUNCH_TIME = 3000;
	private boolean stopped = false;
	long launchTime;
	
	Handler myHandler = new SplashHandler();
	/**
	 * arg1 0 opens MyAccountActivity and arg1 1 opens LoginActivity, and any other value is
	 * ignored; finishing the splash keeps back from returning to it.
	 */
	class SplashHandler extends Handler {
		Intent intent;
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
	        	intent = new Intent(SplashActivity.this, MyAccountActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intent);
	        	finish();
			} else if (msg.arg1 == 1) {
				intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        
        // Every launch wipes all appSettings keys and then stores rb_transactions as checkedId;
        // commit writes synchronously before the layout is used.
        SharedPreferences appSettings = getSharedPreferences("appSettings", MODE_PRIVATE);
		SharedPreferences.Editor e = appSettings.edit();
		e.clear();
		e.putInt("checkedId", R.id.rb_transactions);
		e.commit();
        
        launchTime = System.currentTimeMillis();
        final ImageView img = (ImageView) findViewById(R.id.spinner);
        img.setBackgroundResource(R.anim.progress_bar_states);
        // The animation starts 100 ms later, through the handler, rather than directly in
        // onCreate; the cast needs progress_bar_states to yield an AnimationDrawable.
        int d = 100; // delay
        myHandler.postDelayed(new Runnable() {
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) img.getBackground();
                anim.start();
            }
        }, d);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	// Stored credentials default to empty strings when absent; the three tasks are queued
    	// again on every resume.
    	SharedPreferences appSettings = getSharedPreferences("appLogin", MODE_PRIVATE);
        TaskManager.getInstance(getApplicationContext()).execute(
				new Task(this, TaskManager.TASK_GET_RESTAURANTS, null, null),
				new Task(this, TaskManager.TASK_GET_IDENTIFICATION, appSettings.getString("login", ""), appSettings.getString("password", "")),
				new Task(this, TaskManager.TASK_GET_DISCOUNTS, null, null));
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// Drops pending navigation messages and runnables so none runs after the activity is gone.
    	myHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }

    /**
     * 
     * A Task is finished
     * @param task the finished task
     */
	@Override
	public void notifyTaskCompleted(Task task) {
		// Only completion of the identification task navigates, to the account screen; null tasks
		// and the other two task types are ignored here.
		if (!stopped) {
			if (task != null) {
				if (TaskManager.TASK_GET_IDENTIFICATION.equals(task.type)) {
					// Remaining wait, for example identification done 1200 ms after launch gives
					// 3000 − 1200 = 1800 ms; done after 4500 ms gives −1500, clamped to 0.
					long diff = System.currentTimeMillis() - launchTime;
			        diff = MINIMUM_LAUNCH_TIME - diff;
			        if (diff <= 0) {
			        	diff = 0;
			        }
			        Message m = new Message();
			        m.arg1 = 0;
			        myHandler.post(tracker);
			        myHandler.sendMessageDelayed(m, diff);
				}
			}
		}
	}

	@Override
	public void notifyTaskError(String errorMessage) {
		if (stopped) {
			return;
		}
		long diff = System.currentTimeMillis() - launchTime;
        diff = MINIMUM_LAUNCH_TIME - diff;
        if (diff <= 0) {
        	diff = 0;
        }
        Message m = new Message();
        m.arg1 = 1;
        myHandler.post(tracker);
        myHandler.sendMessageDelayed(m, diff);
	}
	
	Runnable tracker = new Runnable() {
		
		@Override
		public void run() {
			Tracker.sendTrackingSessionIdRequest(getApplicationContext());		
		}
	};
	
	@Override
	public void onBackPressed() {
		// Set before the superclass finishes the activity, so callbacks arriving afterwards return
		// without navigating.
		stopped = true;
		super.onBackPressed();
	}
}
