/*
 * Checks that the task copies each object of a JSON array into a content provider and reports
 * success or failure to its listener. It maps the JSON keys in FROM to the columns in TO at the
 * same index. copy starts the task and waits on Host.runUntil until the listener has answered, and
 * rows reads the provider back sorted by code. The constructor rejects mismatched mappings, and a
 * batch with a bad element leaves the provider empty.
 */
package com.zalnorex.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.zalnorex.hippopotamus.Host;
import com.zalnorex.hippopotamus.database.Restos;
import com.zalnorex.tools.json.JsonArrayToSqlTask.JsonArrayToSqlException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonArrayToSqlTaskTest {
	/**
	 * FROM and TO pair up by index: "id" goes to Restos.CODE, "name" to LABEL and "lat" to
	 * LATITUDE.
	 */
	private static final String[] FROM = { "id", "name", "lat" };
	private static final String[] TO = { Restos.CODE, Restos.LABEL, Restos.LATITUDE };
	private final Context context = RuntimeEnvironment.getApplication();

	/** Runs the copy and gives the success the listener was told of. */
	private boolean copy(String json) throws Exception {
		// A one-slot array lets the lambda set the result, and null means the listener has not
		// been called yet.
		Boolean[] success = new Boolean[1];
		new JsonArrayToSqlTask(context, ok -> success[0] = ok, new JSONArray(json), Restos.RESTOS_CONTENT_URI, FROM, TO).execute();
		assertTrue(Host.runUntil(() -> success[0] != null));
		return success[0];
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = context.getContentResolver().query(Restos.RESTOS_CONTENT_URI, TO, null, null, Restos.CODE)) {
			while (c.moveToNext()) {
				// Columns come back in TO order, so each row reads code, label and latitude, e.g.
				// "R1 Opera 48.87".
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2));
			}
		}
		return rows;
	}

	@Test
	public void copiesEachObjectIntoTheProviderByColumnMapping() throws Exception {
		// The extra key "x" has no mapping and is ignored.
		assertTrue(copy("[{\"id\":\"R1\",\"name\":\"Opera\",\"lat\":48.87,\"x\":1},{\"id\":\"R2\",\"name\":\"Bastille\",\"lat\":48.85}]"));
		assertEquals(List.of("R1 Opera 48.87", "R2 Bastille 48.85"), rows());
	}

	@Test
	public void mismatchedColumnsThrowAndABadRowInsertsNothingAndReportsFailure() throws Exception {
		// Three JSON keys against one column make the constructor throw before any task starts.
		assertThrows(JsonArrayToSqlException.class, () -> new JsonArrayToSqlTask(context, null, new JSONArray(),
				Restos.RESTOS_CONTENT_URI, FROM, new String[] { Restos.CODE }));
		// Here the second object lacks "name", and in the next call the second element is a number
		// rather than an object. Both runs report false, and the final rows check shows that even
		// the valid first object of each batch was not inserted.
		assertFalse(copy("[{\"id\":\"R1\",\"name\":\"Opera\",\"lat\":48.87},{\"id\":\"R2\",\"lat\":48.85}]"));
		assertFalse(copy("[{\"id\":\"R1\",\"name\":\"Opera\",\"lat\":48.87},1]"));
		assertEquals(List.of(), rows());
	}
}
