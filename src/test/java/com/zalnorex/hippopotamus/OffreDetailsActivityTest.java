/*
 * Opens the offer detail pager the way an offer row does, with selected_index 1. It checks that
 * the pager holds four offers, starts on the second one, and shows that offer's title, message and
 * icon.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyderix.hippopotamus.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffreDetailsActivityTest {

	/** The page the pager shows: the child laid out where it has scrolled to. */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page now in view has its left edge equal to the pager's scroll offset. A
			// null result means no page is laid out yet, and the ready predicate passed to Ui.open
			// waits until that changes.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void opensAtThePickedOfferWithItsTitleMessageAndIcon() {
		Host.login("marie.dupont@example.com", "hippo2026");
		// As an offer row of My account passes it: its list position.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffreDetailsActivity.class).putExtra("selected_index", 1);
		OffreDetailsActivity a = Ui.open(OffreDetailsActivity.class, intent, o -> shownPage((ViewPager) o.findViewById(R.id.Pager)) != null);
		ViewPager pager = (ViewPager) a.findViewById(R.id.Pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View page = shownPage(pager);
		assertEquals(Arrays.asList("Dessert du chef", "Le dessert du jour offert pour tout plat commandé, du lundi au jeudi."), Host.texts(page));
		assertEquals(R.drawable.ic_coeur, Ui.image(page, R.id.offre_image));
	}
}
