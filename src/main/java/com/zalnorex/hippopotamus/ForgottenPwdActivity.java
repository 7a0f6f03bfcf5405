/*
 * Runs a two-step password-recovery screen. A fragment shows an email form and sends the typed
 * text as a recovery task through the shared TaskManager. When a recovery task is reported
 * complete, it swaps the host layout to a confirmation view. Both views are inflated once in
 * onCreateView and swapped in and out of one host, and onStart resets to the form. An error sends
 * a failure tracking event and a toast, leaving the form in place.
 */
package com.zalnorex.hippopotamus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.zalnorex.hippopotamus.views.Utils;
import com.cyderix.hippopotamus.R;

public class ForgottenPwdActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNoTitle();
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ForgottenPwdFragment()).commit();
		Tracker.sendTrackingRequestForView(getApplicationContext(), "passwordPage", null);
	}

	/**
	 * The fragment passes itself to each recovery Task it creates, and the two notify methods
	 * below are its TaskListener callbacks.
	 */
	private class ForgottenPwdFragment extends Fragment implements TaskListener{
		
		private LinearLayout mHostView;
		private View mMailView;
		private View mConfirmView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.forgotten_pwd_activity, container, false);
			
			mHostView = (LinearLayout) root.findViewById(R.id.host_layout);
			
			// The views are inflated with no parent, so the layout_ attributes on each view's root
			// element are dropped and the host's default layout params apply when they are added.
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mMailView = inflater2.inflate(R.layout.forgotten_pwd_mail_view, null);
			
			TextView tv =  (TextView) mMailView.findViewById(R.id.tv_password_forgot);
			Utils.setFont(getApplicationContext(), tv, "DiCnBk.ttf");
			
			final EditText editText = (EditText)mMailView.findViewById(R.id.et_email);
			// Any editor action, such as Done or Enter, starts the same recovery task as the
			// validate button. Returning false lets the keyboard still perform its default
			// handling for that action.
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					Task task = new Task(ForgottenPwdFragment.this, TaskManager.TASK_PASSWORD_RECOVERY, editText.getText().toString(), null);
					TaskManager.getInstance(getApplicationContext()).execute(task);
					return false;
				}
			});
			
			View validate = mMailView.findViewById(R.id.btn_validate);
			validate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Task task = new Task(ForgottenPwdFragment.this, TaskManager.TASK_PASSWORD_RECOVERY, editText.getText().toString(), null);
					TaskManager.getInstance(getApplicationContext()).execute(task);
				}
			});
			
			View back = mMailView.findViewById(R.id.tv_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mConfirmView = inflater2.inflate(R.layout.forgotten_pwd_confirm_view, null);
			
			TextView tv2 =  (TextView) mConfirmView.findViewById(R.id.tv_password_forgot);
			Utils.setFont(getApplicationContext(), tv2, "DiCnBk.ttf");
			
			View home = mConfirmView.findViewById(R.id.btn_home);
			home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			return root;
		}
		
		@Override
		public void onStart() {
			// Resetting here means a return to the screen after a stop shows the email form again,
			// even if the confirmation was showing.
			mHostView.removeAllViews();
			mHostView.addView(mMailView);
			super.onStart();
		}

		@Override
		public void notifyTaskCompleted(Task task) {
			// Only a recovery task switches to the confirmation view; a null task or any other
			// type is ignored.
			if(task != null && TaskManager.TASK_PASSWORD_RECOVERY.equals(task.type)) {
				mHostView.removeAllViews();
				mHostView.addView(mConfirmView);
				Tracker.sendTrackingRequestForView(getApplicationContext(), "passwordProcess", "1");
			}
		}

		@Override
		public void notifyTaskError(String errorBody) {
			Tracker.sendTrackingRequestForView(getApplicationContext(), "passwordProcess", "0");
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.address_invalid), Toast.LENGTH_LONG).show();
		}

		
	}

}
