/*
 * Tests the loyalty screen's three tabs and its lock button: the advantages and how-it-works
 * texts, the terms tab loading the bundled cgu.html into a web view, and a confirmed lock that
 * logs out while keeping the user on this screen.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.cyderix.hippopotamus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FidelityActivityTest {

	private String shown(FidelityActivity a) {
		// Only the texts under host_layout are compared, in layout order, joined as one bracketed
		// list string.
		return Host.texts(a.findViewById(R.id.host_layout)).toString();
	}

	@Test
	public void threeTabsShowAdvantagesHowItWorksAndTheBundledTerms() throws Exception {
		// As the drawer's 'Fidélité' button starts it.
		FidelityActivity a = Ui.open(FidelityActivity.class, null, f -> true);
		assertEquals("[Cagnottez : à chaque repas, une part de votre addition est créditée sur votre cagnotte., "
				+ "Offres : recevez des offres réservées aux membres., "
				+ "Avantages réservés aux titulaires d'une carte active, selon les conditions d'utilisation.]", shown(a));
		Ui.click(a, R.id.rb_how);
		assertEquals("[1. Présentez votre carte à chaque visite., 2. Une part de l'addition rejoint votre cagnotte., "
				+ "3. Après 4 visites, la cagnotte devient un bon., 4. Utilisez le bon lors d'une prochaine visite.]", shown(a));
		Ui.click(a, R.id.rb_cgu);
		WebView terms = (WebView) a.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals("file:///android_asset/cgu.html", shadowOf(terms).getLastLoadedUrl());
		// Opening the asset proves cgu.html is packaged: open throws IOException when the file is
		// absent, which fails the test.
		a.getAssets().open("cgu.html").close();
	}

	@Test
	public void lockOnlySaysDisconnected() {
		Host.login("marie.dupont@example.com", "hippo2026");
		FidelityActivity a = Ui.open(FidelityActivity.class, null, f -> true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lock_btn).getVisibility());
		Ui.click(a, R.id.lock_btn);
		assertEquals("Voulez-vous vous déconnecter ?", Ui.message());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// Unlike the lock on MyInfoActivity in BaseActivityTest, here the positive answer empties
		// the saved login, hides the lock and starts no other screen.
		assertEquals("Vous êtes déconnecté.", ShadowToast.getTextOfLatestToast());
		assertEquals("", a.getSharedPreferences("appLogin", Context.MODE_PRIVATE).getString("login", null));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lock_btn).getVisibility());
		assertNull(Ui.next(a));
		assertFalse(a.isFinishing());
	}
}
