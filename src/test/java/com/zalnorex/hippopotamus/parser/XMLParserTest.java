/*
 * Feeds the parser XML built from strings. Two unreadable replies must each give back a non-null
 * result, and a promo title broken around an entity must be stored whole in the discounts table.
 */
package com.zalnorex.hippopotamus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;

import com.zalnorex.hippopotamus.database.Discounts;
import com.zalnorex.hippopotamus.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void unreadableRepliesAreErrors() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertNotNull(new XMLParser(ctx).parseIdentificationXML(xml("<account code=\"0\" id=")));
		assertNotNull(new XMLParser(ctx).parseForgottenPasswordXML(xml("<password message=\"?\"/>")));
	}

	@Test
	public void promoTextsKeepEveryChunk() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Sets the static list of valid codes so the promo's code A is accepted. The value stays
		// set for any later test in the same run.
		Constants.VALID_CODES = "A";
		new XMLParser(ctx).parseDiscountsXML(xml("<promos><promo><titre>Fish &amp; chips</titre><code>A</code></promo></promos>"));
		try (Cursor c = ctx.getContentResolver().query(Discounts.DISCOUNTS_CONTENT_URI, new String[] { "title" }, null, null, null)) {
			c.moveToFirst();
			// The &amp; entity splits the title into several text chunks as it is parsed, and all
			// of them must be kept to give Fish & chips.
			assertEquals("Fish & chips", c.getString(0));
		}
	}
}
