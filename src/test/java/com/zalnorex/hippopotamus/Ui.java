package com.zalnorex.hippopotamus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small screen helpers shared by the account, info and fidelity screen tests. */
final class Ui {
	private Ui() {
	}

	/**
	 * Host.login's path (identification then discounts through the TaskManager, then the login
	 * saved), waiting for both tasks: Host.login can miss the second when both report in one idle.
	 */
	static void login(String email, String password) {
		Host.backend();
		Context ctx = RuntimeEnvironment.getApplication();
		int[] done = new int[1];
		TaskListener listener = new TaskListener() {
			public void notifyTaskCompeted(Task task) {
				done[0]++;
			}

			public void notifyTaskError(String errorMessage) {
				throw new AssertionError(errorMessage);
			}
		};
		TaskManager.getInstance(ctx).execute(new Task(listener, TaskManager.TASK_GET_IDENTIFICATION, email, password),
				new Task(listener, TaskManager.TASK_GET_DISCOUNTS, null, null));
		if (!Host.runUntil(() -> done[0] == 2)) {
			throw new AssertionError("login did not finish");
		}
		ctx.getSharedPreferences("appLogin", 0).edit().putString("login", email).putString("password", password).commit();
	}

	/** Starts the screen with the caller's intent (none: a plain one) and runs the main looper until ready holds. */
	static <T extends Activity> T open(Class<T> screen, Intent intent, Predicate<T> ready) {
		T activity = Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		if (!Host.runUntil(() -> ready.test(activity))) {
			throw new AssertionError(screen.getSimpleName() + " did not get ready");
		}
		return activity;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.runUntil(() -> true);
	}

	/** The drawable resource an image view shows. */
	static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The intent of the screen the activity started last, or null. */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks a button of the dialog on screen. */
	static void answer(int button) {
		dialog().getButton(button).performClick();
		Host.runUntil(() -> true);
	}

	/** The message of the dialog on screen. */
	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** The dialog on screen, or null when none shows. */
	static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}
}
