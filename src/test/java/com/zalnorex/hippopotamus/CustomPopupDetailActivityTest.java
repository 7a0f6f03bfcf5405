/*
 * Tests the voucher-burn popup opened with the extras the vouchers screen sends for its second
 * row: after a login every text of the window is compared in order, ending with the close button,
 * whose click finishes the screen.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyderix.hippopotamus.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupDetailActivityTest {

	@Test
	public void showsTheBurnOfThePickedVoucherAndCloses() {
		Host.login("marie.dupont@example.com", "hippo2026");
		// The extras the vouchers detail passes for its second row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPopupDetailActivity.class)
				.putExtra("index", 1).putExtra("bon_id", "700388").putExtra("montant_initial", "12.00");
		CustomPopupDetailActivity a = Ui.open(CustomPopupDetailActivity.class, intent, p -> true);
		// The use date is built as the day nine days before today in dd/MM/yyyy, so the expected
		// text holds on whatever day the test runs.
		assertEquals("[N°700388, Montant initial : 12.00 €, Utilisé le " + LocalDate.now().minusDays(9).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
				+ ", Carte n° 2900100231014, Restaurant : Grands Boulevards, Montant utilisé : 4.20 €, Addition de 38.90 €, Fermer]",
				Host.texts(a.getWindow().getDecorView()).toString());
		Ui.click(a, R.id.close_btn);
		assertTrue(a.isFinishing());
	}
}
