/*
 * Checks GeoTask's outcomes for a place lookup. A single address goes straight to onAddressFound,
 * and no address calls onNoAddressFound. Several addresses are offered in a choice dialog whose
 * clicked entry is handed to onAddressFound. find runs a task on the test activity and waits until
 * it has finished, and got records each address's first line or "none".
 */
package com.zalnorex.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorex.hippopotamus.Host;
import com.zalnorex.tools.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GeoTaskTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> got = new ArrayList<String>();

	private void find(String place) {
		GeoTask task = new GeoTask(activity, new GeoTask.OnAddressFoundListener() {
			public void onAddressFound(Address address) {
				got.add(address.getAddressLine(0));
			}

			public void onNoAddressFound() {
				got.add("none");
			}
		}, 5);
		task.execute(place);
		// Waits for FINISHED rather than for a callback, so find also returns when the lookup ends
		// in a dialog that nobody has answered.
		assertTrue(Host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
	}

	@Test
	public void oneAddressGoesToTheListenerAndNoneToOnNoAddressFound() {
		find("75001");
		find("nowhere at all");
		assertEquals(List.of("75001 Paris", "none"), got);
	}

	@Test
	public void severalAddressesAreOfferedInAChoiceDialog() {
		find("Saint");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.geotask_choice_title), shadowOf(dialog).getTitle());
		ListView list = dialog.getListView();
		// Four matches fill the list, and the view for item 1 reads "35400 Saint-Malo".
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("35400 Saint-Malo", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Clicking item 2 hands that address to onAddressFound. Nothing reached the listener
		// before the click.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(List.of("93200 Saint-Denis"), got);
	}
}
