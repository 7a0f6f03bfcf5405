/*
 * Tests the login screen against the local back end: empty-field toasts, a refused login and an
 * unreachable server, an accepted login that fills the content provider tables and saves the
 * credentials, a second account replacing the first, a password needing escaping, and the
 * activate-card link. open() sets the login field that submit() then fills and validates, so it
 * must run first.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.cyderix.hippopotamus.R;
import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Bons;
import com.zalnorex.hippopotamus.database.Burns;
import com.zalnorex.hippopotamus.database.Cartes;
import com.zalnorex.hippopotamus.database.Discounts;
import com.zalnorex.hippopotamus.database.Transactions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	private void open() {
		Host.backend();
		// Host.backend() comes first so the server is up before any submission; a server stopped
		// by a test stays down until the next backend() call.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types both fields, clicks validate and returns the screen Login opens, or null. */
	private Intent submit(String email, String password) {
		((EditText) login.findViewById(R.id.et_login)).setText(email);
		((EditText) login.findViewById(R.id.et_pw)).setText(password);
		login.findViewById(R.id.button_validate).performClick();
		// The wait ends on either outcome: a started screen for an accepted login, or a toast for
		// a refused one or an error; it gives up after about 20 s.
		Host.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		// getNextStartedActivity consumes the intent and yields null when nothing was started,
		// which the refused cases assert.
		return shadowOf(login).getNextStartedActivity();
	}

	/** The rows of the provider's table, each as its columns' values joined by "|". */
	private static List<String> values(Uri uri, String... columns) {
		List<String> values = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null)) {
			while (c.moveToNext()) {
				// The first column starts the row and each later one is appended after "|", e.g.
				// columns with values x, 75011 and Paris give "x|75011|Paris".
				String row = c.getString(0);
				for (int i = 1; i < columns.length; i++) {
					row += "|" + c.getString(i);
				}
				values.add(row);
			}
		}
		return values;
	}

	@Test
	public void eachEmptyFieldGivesItsToast() {
		open();
		submit("", "");
		assertEquals("Vous devez renseigner votre e-mail et votre mot de passe.", ShadowToast.getTextOfLatestToast());
		submit("", "hippo2026");
		assertEquals("Vous devez renseigner votre e-mail.", ShadowToast.getTextOfLatestToast());
		submit("marie.dupont@example.com", "");
		assertEquals("Vous devez renseigner votre mot de passe.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedLoginShowsTheServerMessageAndAnUnreachableServerAnError() {
		open();
		assertEquals(null, submit("marie.dupont@example.com", "wrong"));
		assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
		Host.stopBackend();
		// The toast is reset after stopping the server so the check reads the error from this
		// attempt, not the earlier refusal.
		ShadowToast.reset();
		assertEquals(null, submit("marie.dupont@example.com", "hippo2026"));
		assertEquals("Erreur de WebServices", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptedLoginStoresTheAccountSavesTheLoginAndOpensMyAccount() {
		open();
		Intent next = submit("marie.dupont@example.com", "hippo2026");
		assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
		// The expected address keeps its trailing spaces, so the stored value must not be trimmed.
		assertEquals(List.of("marie.dupont@example.com|12 rue des Lilas Bâtiment B  |75011|Paris"),
				values(Account.ACCOUNT_CONTENT_URI, Account.EMAIL, Account.ADDRESS, Account.ZIPCODE, Account.CITY));
		assertEquals(7, values(Transactions.TRANSACTIONS_CONTENT_URI, Transactions.IDENTIFIER).size());
		assertEquals(List.of("700412", "700388", "700301", "700255"), values(Bons.BONS_CONTENT_URI, Bons.BON_ID));
		// 700255 appears twice, so one voucher can have several burn rows, while 700412 has none.
		assertEquals(List.of("700388", "700301", "700255", "700255"), values(Burns.BURNS_CONTENT_URI, Burns.BON_ID));
		assertEquals(5, values(Cartes.CARTES_CONTENT_URI, Cartes.CARD_ID).size());
		assertEquals(List.of("BIENVENUE", "DESSERT", "FIDELE", "ANNIV"), values(Discounts.DISCOUNTS_CONTENT_URI, Discounts.CODE));
		SharedPreferences saved = login.getSharedPreferences("appLogin", Context.MODE_PRIVATE);
		assertEquals("marie.dupont@example.com/hippo2026", saved.getString("login", "") + "/" + saved.getString("password", ""));
		// the saved login stays out of backups
		assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void anotherAccountReplacesTheStoredOneWithOnlyItsOwnPromos() {
		open();
		submit("marie.dupont@example.com", "hippo2026");
		// A second screen and login with another account must leave only that account's row, no
		// vouchers and just its one discount code.
		open();
		submit("paul.martin@example.com", "hippo2026");
		assertEquals(List.of("paul.martin@example.com"), values(Account.ACCOUNT_CONTENT_URI, Account.EMAIL));
		assertEquals(List.of(), values(Bons.BONS_CONTENT_URI, Bons.BON_ID));
		assertEquals(List.of("BIENVENUE"), values(Discounts.DISCOUNTS_CONTENT_URI, Discounts.CODE));
	}

	@Test
	public void passwordNeedingEscapingIsAccepted() {
		open();
		// The password holds &, < and >, characters that need escaping in a form or markup body.
		Intent next = submit("julie.bernard@example.com", "Hippo&Co<2026>");
		assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void activateCardOpensTheSignUpPageAndIsTracked() {
		Host.backend();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
		// The login screen is built from the intent the splash started, so this path follows the
		// app's own start.
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.button_activate_card).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://cardsignup.example/hippo_wa", browser.getDataString());
		// The mid is trimmed because the comparison trims the tracked value as well; the page view
		// is awaited since it reaches the back end asynchronously.
		String mid = login.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getString("mid", "").trim();
		assertTrue(Host.runUntil(() -> Host.backend().pageViews().stream()
				.anyMatch(v -> "cardFromLoginPage".equals(v.get("page")) && mid.equals(v.get("mid").trim()))));
	}
}
