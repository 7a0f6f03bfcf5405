package com.zalnorex.hippopotamus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;
import com.zalnorex.hippopotamus.utils.Constants;
import com.zalnorex.stubs.backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for tests and the start command: the back-end stand-in, the main looper run
 * while background tasks work, and the texts a screen shows.
 */
public final class Host {
	private static BackendServer backend;

	private Host() {
	}

	/** Starts the back-end stand-in once, on the port the build points the app's web service at. */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				// URI.getPort gives -1 when Constants.URL_WS names no explicit port.
				backend = BackendServer.start(URI.create(Constants.URL_WS).getPort());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return backend;
	}

	/** Stops the back-end stand-in, as an unreachable server; the next backend() starts it again. */
	public static synchronized void stopBackend() {
		backend().stop();
		backend = null;
	}

	/** Runs the main looper, its clock advancing, until done holds or about 20 s have passed. */
	public static boolean runUntil(BooleanSupplier done) {
		// 400 rounds of 50 ms looper time plus 50 ms real sleep give about 20 s, so background
		// threads get real time to finish.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller and reports not done.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * Identifies on the stand-in through the app's TaskManager, as the login screen does, then
	 * saves the login; the provider then holds the account.
	 */
	public static void login(String email, String password) {
		backend();
		Context ctx = RuntimeEnvironment.getApplication();
		int[] done = new int[1];
		TaskListener listener = new TaskListener() {
			public void notifyTaskCompleted(Task task) {
				done[0]++;
			}

			public void notifyTaskError(String errorMessage) {
				// Any task error fails the test with the task's message.
				throw new AssertionError(errorMessage);
			}
		};
		// Both tasks go in one execute, and done reaches 2 only once each has completed.
		TaskManager.getInstance(ctx).execute(new Task(listener, TaskManager.TASK_GET_IDENTIFICATION, email, password),
				new Task(listener, TaskManager.TASK_GET_DISCOUNTS, null, null));
		if (!runUntil(() -> done[0] == 2)) {
			throw new AssertionError("login did not finish");
		}
		// commit rather than apply, so both values are written before the test goes on.
		ctx.getSharedPreferences("appLogin", Context.MODE_PRIVATE).edit().putString("login", email).putString("password", password).commit();
	}

	/** The texts of the visible text views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A hidden view hides its whole subtree; INVISIBLE and GONE are both skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so blank fields don't take a place in the list.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
