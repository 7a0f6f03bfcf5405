/*
 * Tests the forgotten-password screen reached through the login screen's link: a known address
 * sent from the keyboard brings a confirmation with a home button, while an unknown address, or
 * any address once the back end is stopped, ends in a toast.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cyderix.hippopotamus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPwdActivityTest {

	/** Opens the screen as the Login screen's 'forgotten password' link does, the e-mail typed. */
	private ForgottenPwdActivity open(String email) {
		// Host.backend() starts the local server only if it is not already running, so tests can
		// call it freely.
		Host.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_password_forgotten).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Building the screen from the intent the link started keeps whatever extras the login
		// screen put on it.
		ForgottenPwdActivity screen = Robolectric.buildActivity(ForgottenPwdActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_email)).setText(email);
		return screen;
	}

	@Test
	public void knownEmailFromTheKeyboardShowsTheConfirmationAndHomeCloses() {
		ForgottenPwdActivity screen = open("paul.martin@example.com");
		((EditText) screen.findViewById(R.id.et_email)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The confirmation is detected by the home button appearing, waited for for up to about 20
		// s.
		assertTrue(Host.runUntil(() -> screen.findViewById(R.id.btn_home) != null));
		assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Un e-mail contenant votre mot de passe vous a été envoyé."));
		screen.findViewById(R.id.btn_home).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownEmailOrUnreachableServerGivesTheInvalidAddressToastAndBackCloses() {
		ForgottenPwdActivity screen = open("inconnu@example.com");
		screen.findViewById(R.id.btn_validate).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(screen.getString(R.string.address_invalid), ShadowToast.getTextOfLatestToast());
		// Resetting the toast lets the next wait end only on a toast from the second submission;
		// stopBackend then makes the request fail and clears the server so a later backend()
		// starts it again.
		ShadowToast.reset();
		Host.stopBackend();
		((EditText) screen.findViewById(R.id.et_email)).setText("paul.martin@example.com");
		screen.findViewById(R.id.btn_validate).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		screen.findViewById(R.id.tv_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
