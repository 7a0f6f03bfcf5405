package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import com.cyderix.hippopotamus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InProgressDetailActivityTest {

	/** Opened as the pot tab's detail button does, once the visits are loaded. */
	private InProgressDetailActivity open() {
		// The cursor is set only once the visits are loaded; before that the list has nothing to
		// show.
		return Ui.open(InProgressDetailActivity.class, null, a -> adapter(a).getCursor() != null);
	}

	private static CursorAdapter adapter(InProgressDetailActivity a) {
		return (CursorAdapter) ((ListView) a.findViewById(R.id.transactions_list)).getAdapter();
	}

	@Test
	public void fourCellsHoldTheVisitsOldestFirstThenPlaceholders() {
		Host.login("marie.dupont@example.com", "hippo2026");
		InProgressDetailActivity a = open();
		// The pot is the sum of the three visits: 3.85 + 4.60 + 3.40 = 11.85.
		assertEquals("11.85€", Ui.text(a.getWindow().getDecorView(), R.id.tv_cagnotte_amount));
		// Three of the four visits are done, so 1 remains.
		assertEquals("Visites restantes : 1", Ui.text(a.getWindow().getDecorView(), R.id.remaining));
		ListView list = (ListView) a.findViewById(R.id.transactions_list);
		List<List<String>> cells = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Cells are built through getView directly, so all four count even if not laid out on
			// screen.
			cells.add(Host.texts(list.getAdapter().getView(i, null, list)));
		}
		// Each visit credits 10% of its bill and expires 90 days later, e.g. 38.50 gives 3.85 and
		// -41 + 90 = 49.
		assertEquals(Arrays.asList(
				Arrays.asList("1", "Restaurant Bastille", Ui.day(-41), "3.85 € cagnottés sur 38.50 €", "Expire le " + Ui.day(49)),
				Arrays.asList("2", "Restaurant Montparnasse", Ui.day(-20), "4.60 € cagnottés sur 46.00 €", "Expire le " + Ui.day(70)),
				Arrays.asList("3", "Restaurant Bastille", Ui.day(-6), "3.40 € cagnottés sur 34.00 €", "Expire le " + Ui.day(84)),
				Arrays.asList("4", "4/4 : visite non réalisée")), cells);
	}

	@Test
	public void reminderComesBackAfterOkButNotAfterNePlusMeRappeler() {
		Host.login("marie.dupont@example.com", "hippo2026");
		open();
		assertEquals("À chaque visite, une part de votre addition rejoint votre cagnotte. Au bout de 4 visites, elle devient un bon disponible.",
				Ui.message());
		// OK closes the reminder for this time only; it shows again on the next open.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		open();
		assertEquals("Ne plus me rappeler", Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		open();
		assertNull(Ui.dialog());
	}
}
