/*
 * Checks TextUtils.base64 on non-ASCII text and convertStreamToString on a gzipped and a plain
 * stream.
 */
package com.zalnorex.tools.text;

import static org.junit.Assert.assertEquals;

import com.zalnorex.tools.json.JsonFetchingTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

	@Test
	public void base64AndStreamToTextGzippedOrNot() {
		assertEquals("aGlwcG8gw6k=", TextUtils.base64("hippo \u00e9"));
		String json = "{\"a\":\"b c\"}";
		// Round-trips through JsonFetchingTask.getGZippedString with the gzip flag set.
		assertEquals(json, TextUtils.convertStreamToString(new ByteArrayInputStream(JsonFetchingTask.getGZippedString(json)), true));
		// The line break and the spaces around each line are dropped, while the text within lines
		// stays: " [1,\r\n é2] \n" comes back as "[1,é2]".
		assertEquals("[1,\u00e92]", TextUtils.convertStreamToString(
				new ByteArrayInputStream(" [1,\r\n \u00e92] \n".getBytes(StandardCharsets.UTF_8)), false));
	}
}
