/*
 * Checks that HttpUrl turns typed params into both a URL query string and a form body, in the
 * order they were added.
 */
package com.zalnorex.tools.web;

import static org.junit.Assert.assertEquals;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlTest {

	@Test
	public void typedParamsMakeQueryStringAndForm() throws Exception {
		HttpUrl url = new HttpUrl("http://127.0.0.1/s", false) {
		};
		url.addParam("t", "a b&c");
		url.addParam("b", true);
		url.addParam("i", 3);
		url.addParam("d", 1.5);
		url.addParam("n", (String) null);
		url.addParam("e", "Crème");
		assertEquals("http://127.0.0.1/s?t=a+b%26c&b=true&i=3&d=1.5&n=&e=Cr%C3%A8me", url.toString());
		// The two encodings differ only for the null value, which is "n=" in the URL and a bare
		// "n" in the form. Non-ASCII text goes as UTF-8 percent escapes in both.
		assertEquals("t=a+b%26c&b=true&i=3&d=1.5&n&e=Cr%C3%A8me", EntityUtils.toString(url.getUrlEncodedFormEntity()));
	}
}
