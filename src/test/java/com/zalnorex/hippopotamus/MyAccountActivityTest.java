/*
 * Drives the account screen under Robolectric for several logged-in accounts, checking the texts
 * each tab shows, the four hippo images that track visits, and the screens that the detail buttons
 * and offer rows start. Each test logs in through Host first, then opens the screen with Ui.open,
 * whose predicate accepts at once. Tab switches go through Ui.click, which runs the looper so the
 * new tab's views are filled before their texts are read. One test checks that the chosen tab
 * survives a pause-to-resume cycle.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cyderix.hippopotamus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

	/**
	 * Login has to happen before the screen opens so the screen starts with that account. The
	 * ready predicate always holds, so Ui.open waits for no particular view.
	 */
	private MyAccountActivity open(String email, String password) {
		Host.login(email, password);
		return Ui.open(MyAccountActivity.class, null, a -> true);
	}

	private static final Integer RED = R.drawable.hippo_rouge, GREY = R.drawable.hippo_gris;

	/**
	 * Resource ids of the drawables on the four hippo images, in order one to four, so a tab can
	 * be compared in one assert against a list of RED and GREY.
	 */
	private List<Integer> hippos(MyAccountActivity a) {
		View root = a.getWindow().getDecorView();
		return Arrays.asList(Ui.image(root, R.id.iv_hippo_1), Ui.image(root, R.id.iv_hippo_2), Ui.image(root, R.id.iv_hippo_3), Ui.image(root, R.id.iv_hippo_4));
	}

	/**
	 * Collects every text under host_layout, the tab content area, and joins them with
	 * List.toString into one string of the form [a, b, c], so a single assert covers a whole tab.
	 */
	private String shown(MyAccountActivity a) {
		return Host.texts(a.findViewById(R.id.host_layout)).toString();
	}

	@Test
	public void fullAccountOpensOnVouchersAndEachTabOpensItsDetail() {
		MyAccountActivity a = open("marie.dupont@example.com", "hippo2026");
		// Vouchers exist: the bons tab is preselected; 700412 expires in 12 days (whole days left).
		assertEquals("[Cagnotte disponible, 23.40€, Expire dans 11 jours, Voir le détail]", shown(a));
		Ui.click(a, R.id.btn_detail);
		assertEquals(AvailableDetailActivity.class.getName(), Ui.next(a).getComponent().getClassName());

		Ui.click(a, R.id.rb_transactions);
		assertEquals("[Cagnotte en cours, 11.85€, Plus qu'une visite avant votre bon !, Voir le détail]", shown(a));
		assertEquals(Arrays.asList(RED, RED, RED, GREY), hippos(a));
		Ui.click(a, R.id.btn_detail);
		assertEquals(InProgressDetailActivity.class.getName(), Ui.next(a).getComponent().getClassName());

		Ui.click(a, R.id.rb_offers);
		ListView list = (ListView) a.findViewById(R.id.offres_list);
		// Offer rows are filled after the click, so the looper runs until the list has all four
		// children. A false result here means they never appeared.
		assertTrue(Host.runUntil(() -> list.getChildCount() == 4));
		assertEquals("[Bienvenue chez Hippo, Un apéritif maison offert lors de votre prochaine visite, sur présentation de votre carte.]",
				Host.texts(list.getChildAt(0)).toString());
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			icons.add(Ui.image(list.getChildAt(i), R.id.offre_image));
		}
		assertEquals(Arrays.asList(R.drawable.ic_cadeau, R.drawable.ic_coeur, R.drawable.ic_hippo, R.drawable.ic_gateau), icons);
		// Clicking the third row, index 2, must pass that same list position as selected_index.
		list.getChildAt(2).performClick();
		Intent offer = Ui.next(a);
		assertEquals(OffreDetailsActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(2, offer.getIntExtra("selected_index", -1));
	}

	@Test
	public void chosenTabIsKeptAcrossResume() {
		Host.login("marie.dupont@example.com", "hippo2026");
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		Ui.click(c.get(), R.id.rb_offers);
		// Runs a full pause, stop, restart, start and resume cycle. The checked radio button and
		// the visible list checked afterwards show that the tab was kept and not reset to the
		// default.
		c.pause().stop().restart().start().resume();
		Host.runUntil(() -> true);
		assertEquals(R.id.rb_offers, ((RadioGroup) c.get().findViewById(R.id.account_radio_group)).getCheckedRadioButtonId());
		assertTrue(c.get().findViewById(R.id.offres_list).isShown());
	}

	@Test
	public void fullCycleLightsFourHipposAndFarVoucherShowsTheCount() {
		MyAccountActivity a = open("julie.bernard@example.com", "Hippo&Co<2026>");
		assertEquals("[Cagnotte disponible, 14.75€, Bons disponibles : 1, Voir le détail]", shown(a));
		Ui.click(a, R.id.rb_transactions);
		assertEquals("[Cagnotte en cours, 16.30€, Voir le détail]", shown(a));
		// On a full cycle the visits-left line is INVISIBLE, which is why it is absent from the
		// texts checked just above.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_visits_left).getVisibility());
		assertEquals(Arrays.asList(RED, RED, RED, RED), hippos(a));
	}

	@Test
	public void accountWithNothingShowsTheEmptyViews() {
		MyAccountActivity a = open("paul.martin@example.com", "hippo2026");
		// With neither vouchers nor a running cagnotte, the screen does not open on the bons tab;
		// clicking rb_bons then shows that tab's own empty message.
		assertEquals("[Aucune cagnotte en cours. Présentez votre carte lors de votre prochaine visite pour commencer à cagnotter.]", shown(a));
		Ui.click(a, R.id.rb_bons);
		assertEquals("[Aucun bon disponible pour le moment. Après 4 visites, votre cagnotte devient un bon.]", shown(a));
	}
}
