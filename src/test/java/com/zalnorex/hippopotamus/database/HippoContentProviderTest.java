/*
 * Registers an observer on the bons URI, including descendants, then runs one update and one
 * delete through the resolver. The counter must reach exactly 2, one notification for each change.
 */
package com.zalnorex.hippopotamus.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HippoContentProviderTest {

	@Test
	public void updatesAndDeletesNotifyTheirTable() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		int[] changes = new int[1];
		resolver.registerContentObserver(Bons.BONS_CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		ContentValues values = new ContentValues();
		// With a null where clause, the update sets valeurRestante to 0 on every row.
		values.put("valeurRestante", "0");
		resolver.update(Bons.BONS_CONTENT_URI, values, null, null);
		resolver.delete(Bons.BONS_CONTENT_URI, null, null);
		assertEquals(2, changes[0]);
	}
}
