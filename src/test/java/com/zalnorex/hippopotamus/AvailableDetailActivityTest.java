/*
 * Tests the available-vouchers screen for an account that Host.login has stored: the header texts,
 * the order, background and detail button of the two voucher rows, and the reminder dialog that a
 * negative answer silences.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyderix.hippopotamus.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvailableDetailActivityTest {

	/** Opened as the vouchers tab's detail button does, once the rows are laid out. */
	private AvailableDetailActivity open() {
		// The lambda holds once the transactions list has laid out two child rows, the count the
		// first test then reads by index.
		return Ui.open(AvailableDetailActivity.class, null, a -> ((ListView) a.findViewById(R.id.transactions_list)).getChildCount() == 2);
	}

	@Test
	public void vouchersWithValueLeftSoonestFirstAndOnlyBurntOnesOpenTheirDetail() {
		Host.login("marie.dupont@example.com", "hippo2026");
		AvailableDetailActivity a = open();
		// Only the first three texts under the fragment container are compared, so texts lower on
		// the screen do not affect this check.
		assertEquals("[Cagnotte disponible, 23.40€, Bons disponibles : 2]", Host.texts(a.findViewById(R.id.fragment_container)).subList(0, 3).toString());
		ListView list = (ListView) a.findViewById(R.id.transactions_list);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals(Arrays.asList("N°700412", "EXPIRE LE " + Ui.day(12), "15.60€"), Host.texts(first));
		assertEquals(Arrays.asList("N°700388", "EXPIRE LE " + Ui.day(75), "7.80€"), Host.texts(second));
		// The first row is expected on white and the second on the beige colour resource.
		assertEquals(a.getResources().getColor(android.R.color.white), ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(a.getResources().getColor(R.color.beige), ((ColorDrawable) second.getBackground()).getColor());

		ImageButton none = (ImageButton) first.findViewById(R.id.voir_plus_btn), burnt = (ImageButton) second.findViewById(R.id.voir_plus_btn);
		// The first row's button must not be clickable and must be dimmed to image alpha 100, and
		// clicking it anyway must start no screen.
		assertFalse(none.isClickable());
		assertEquals(100, none.getImageAlpha());
		none.performClick();
		assertNull(Ui.next(a));
		assertTrue(burnt.isClickable());
		burnt.performClick();
		Intent popup = Ui.next(a);
		assertEquals(CustomPopupDetailActivity.class.getName(), popup.getComponent().getClassName());
		// The extras carry the row position (1 for the second row), its voucher number and its
		// initial amount, the same three that CustomPopupDetailActivityTest passes.
		assertEquals(1, popup.getIntExtra("index", -1));
		assertEquals("700388", popup.getStringExtra("bon_id"));
		assertEquals("12.00", popup.getStringExtra("montant_initial"));
	}

	@Test
	public void reminderStaysAwayAfterNePlusMeRappeler() {
		Host.login("marie.dupont@example.com", "hippo2026");
		open();
		assertEquals("Vos bons disponibles se déduisent de votre prochaine addition, avant leur date d'expiration.", Ui.message());
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		// Reopening after the negative answer must show no dialog, so the choice has to outlive
		// the first screen instance.
		open();
		assertNull(Ui.dialog());
	}
}
