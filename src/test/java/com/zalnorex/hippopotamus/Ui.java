package com.zalnorex.hippopotamus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small screen helpers shared by the account, info and fidelity screen tests. */
final class Ui {
	private Ui() {
	}

	/** Starts the screen with the caller's intent (none: a plain one) and runs the main looper until ready holds. */
	static <T extends Activity> T open(Class<T> screen, Intent intent, Predicate<T> ready) {
		// A null intent becomes an explicit intent to the screen itself.
		T activity = Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		// Fails with the screen's name, so no test goes on with a screen that never became ready.
		if (!Host.runUntil(() -> ready.test(activity))) {
			throw new AssertionError(screen.getSimpleName() + " did not get ready");
		}
		return activity;
	}

	/** The date fromToday days from today, as the screens write it. */
	static String day(int fromToday) {
		// Zero-padded day and month, then a four-digit year, separated by slashes.
		return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs pending main-looper work so the click's effects can be seen.
		Host.runUntil(() -> true);
	}

	/** The drawable resource an image view shows. */
	static int image(View root, int id) {
		// The resource id the drawable was created from. This only fits images set from resources.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The intent of the screen the activity started last, or null. */
	static Intent next(Activity a) {
		// Each call takes the intent off Robolectric's queue, so a second call returns the next
		// one or null.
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
		// The latest dialog may already be dismissed. Then this returns null, and answer and
		// message fail on it.
		return d != null && d.isShowing() ? d : null;
	}
}
