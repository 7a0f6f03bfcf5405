/*
 * Runs the login screen: a fragment holds the e-mail and password fields, checks that both are
 * filled, then asks TaskManager to run an identification task with this activity as listener while
 * a progress dialog is shown. A successful identification chains a discounts task, and only the
 * discounts completion saves the entered credentials to the "appLogin" preferences and opens
 * MyAccountActivity. Any task error dismisses the dialog, records a failed login and shows the
 * error text. The fields, the preferences handle and the dialog are shared between the fragment
 * and the task callbacks.
 */
package com.zalnorex.hippopotamus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;
import com.zalnorex.hippopotamus.utils.Tracker;
import com.cyderix.hippopotamus.R;

public class LoginActivity extends BaseActivity implements TaskListener {
	
	EditText mLogin;
	EditText mPassword;
	/**
	 * Set in the fragment's onCreate to the "appLogin" preferences; notifyTaskCompleted writes
	 * through it, so the fragment must be created before a discounts task completes.
	 */
	SharedPreferences appSettings;
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNoTitle();
		super.onCreate(savedInstanceState);

		// The fragment's view assigns mLogin and mPassword, which the task callbacks read later.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new LoginFragment()).commit();
		
		Tracker.sendTrackingRequestForView(getApplicationContext(), "loginPage", null);
	}

	private class LoginFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View root = inflater.inflate(R.layout.login_activity, container, false);

			mLogin = (EditText) root.findViewById(R.id.et_login);
			mPassword = (EditText) root.findViewById(R.id.et_pw);

			// This local handle to "appSettings" hides the activity's appSettings field, so it
			// does not touch the "appLogin" preferences.
			SharedPreferences appSettings = LoginActivity.this.getSharedPreferences("appSettings", MODE_PRIVATE);
			SharedPreferences.Editor e = appSettings.edit();
			// At commit the editor applies clear() before the puts, so every key is wiped except
			// "mid", which keeps the value read here before the commit ("" if it was absent), and
			// "checkedId", which is reset to the transactions radio button.
			e.clear();
			e.putString("mid", appSettings.getString("mid", ""));
			e.putInt("checkedId", R.id.rb_transactions);
			e.commit();

			ImageView button_validate = (ImageView) root.findViewById(R.id.button_validate);
			button_validate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields empty gives one combined message; otherwise each empty field
					// gets its own. A field holding only spaces counts as filled.
					if ("".equals(mLogin.getText().toString()) && "".equals(mPassword.getText().toString())) {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "Vous devez renseigner votre e-mail et votre mot de passe.", Toast.LENGTH_LONG).show();
					} else if ("".equals(mLogin.getText().toString())) {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "Vous devez renseigner votre e-mail.", Toast.LENGTH_LONG).show();
					} else if ("".equals(mPassword.getText().toString())) {
						Toast.makeText(LoginActivity.this.getApplicationContext(), "Vous devez renseigner votre mot de passe.", Toast.LENGTH_LONG).show();
					} else {
						// Passing this activity as the listener routes the result to
						// notifyTaskCompleted or notifyTaskError.
						TaskManager.getInstance(LoginActivity.this.getApplicationContext()).execute(new Task(LoginActivity.this, TaskManager.TASK_GET_IDENTIFICATION, mLogin.getText().toString(), mPassword.getText().toString()));
						dialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.get_data), true);
						// Cancelling only hides the dialog; nothing here stops the task, so its
						// callbacks still arrive.
						dialog.setCancelable(true);
					}
				}
			});

			TextView forgotten = (TextView) root.findViewById(R.id.tv_password_forgotten);
			forgotten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this.getApplicationContext(), ForgottenPwdActivity.class);
					startActivity(intent);
				}

			});

			ImageView button_activate = (ImageView) root.findViewById(R.id.button_activate_card);
			button_activate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cardsignup.example/hippo_wa"));
					startActivity(viewIntent);
					Tracker.sendTrackingRequestForView(LoginActivity.this.getApplicationContext(), "cardFromLoginPage", null);
				}
			});
			return root;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Blanks the stored credentials each time the form is created; they are filled again
			// only after a full successful login.
			appSettings = LoginActivity.this.getSharedPreferences("appLogin", MODE_PRIVATE);
			SharedPreferences.Editor e = appSettings.edit();
			e.putString("login", "");
			e.putString("password", "");
			e.commit();
		}
	}

	@Override
	public void notifyTaskCompleted(Task task) {
		// Built on every callback but used only in the discounts branch.
		Intent intent = new Intent(getApplicationContext(), MyAccountActivity.class);
		if (TaskManager.TASK_GET_IDENTIFICATION.equals(task.type)) {
			// Identification success is not the end of login: the discounts task must also
			// complete before the user moves on.
			TaskManager.getInstance(getApplicationContext()).execute(new Task(LoginActivity.this, TaskManager.TASK_GET_DISCOUNTS, null, null));
			Tracker.sendTrackingRequestForView(getApplicationContext(), "loginProcess", "1");
		}
		if (TaskManager.TASK_GET_DISCOUNTS.equals(task.type)) {
			// The dialog is null until the first validated click.
			if (dialog != null)
				dialog.dismiss();
			SharedPreferences.Editor editor = appSettings.edit();
		    // Saves the current field text at completion time, not a copy of the values sent with
		    // the task.
		    editor.putString("login", mLogin.getText().toString());
		    editor.putString("password", mPassword.getText().toString());
		    editor.commit();
			// Clearing the top and finishing keeps the login screen out of the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void notifyTaskError(String error) {
		if (dialog != null)
			dialog.dismiss();
		Tracker.sendTrackingRequestForView(getApplicationContext(), "loginProcess", "0");
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
	}
}
