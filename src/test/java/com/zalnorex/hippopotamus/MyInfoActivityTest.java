/*
 * Checks the info screen for one logged-in account under the fr-rFR qualifier, which the long-form
 * member-since date depends on. It reads the profile tab's texts in order, then switches to the
 * cards tab and checks the card count, the card numbers and the image of the fourth card slot.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;

import com.cyderix.hippopotamus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class MyInfoActivityTest {

	@Test
	public void profileThenActiveCardsWithTheirCount() {
		Host.login("marie.dupont@example.com", "hippo2026");
		// As the drawer's 'Mes infos' button starts it.
		MyInfoActivity a = Ui.open(MyInfoActivity.class, null, m -> true);
		assertEquals("[Membre depuis le, 14 septembre 2021, Prénom, Marie, Nom, Dupont, Date de naissance, 17, /, 04, /, 1985, E-mail, marie.dupont@example.com, "
				+ "Téléphone, 06 39 98 12 34, Adresse, 12 rue des Lilas Bâtiment B  , Code postal, 75011, Ville, Paris, Profession, Architecte]",
				Host.texts(a.findViewById(R.id.host_layout)).toString());
		Ui.click(a, R.id.rb_cartes);
		// Four cards with etat 1, oldest first; the one with etat 0 is left out.
		assertEquals("[Nombre de cartes rattachées à votre compte :, 4, N° 2900100231007, N° 2900100231014, N° 2900100231021, N° 2900100231038]",
				Host.texts(a.findViewById(R.id.host_layout)).toString());
		// The fourth card image shows carte_on, in line with the count of 4 read above.
		assertEquals(R.drawable.carte_on, Ui.image(a.getWindow().getDecorView(), R.id.card_image_4));
	}
}
