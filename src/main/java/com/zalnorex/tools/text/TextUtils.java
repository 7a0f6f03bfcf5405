/*
 * Turns a string into single-line Base64 of its UTF-8 bytes, and reads a stream (optionally
 * gzip-compressed) as UTF-8 into one string. Each line is trimmed and the lines are joined with no
 * separator. Errors are logged, not thrown, so callers get null or partial text.
 */
package com.zalnorex.tools.text;

import android.util.Base64;

import com.zalnorex.tools.utils.LogPlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

/**
 * The Class TextUtils.
 */
public class TextUtils {

	/**
	 * Base64.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String base64(String str) {
		// Stays null, and is returned as null, if the UTF-8 encoding throws.
		String hash = null;

		try {
			hash = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			LogPlus.e("Unsupported format for string :" + str);
		}

		return hash;
	}

	/**
	 * Convert stream to string.
	 * 
	 * @param is
	 *            the is
	 * @param gzip
	 *            the gzip
	 * @return the string
	 */
	public static String convertStreamToString(InputStream is,
			boolean gzip) {
		BufferedReader reader = null;
		StringBuilder sb = null;
		String line = null;
		try {
			// The gzip wrapper goes under the reader so bytes are decompressed before they are
			// decoded.
			if (gzip)
				is = new GZIPInputStream(is);
			reader = new BufferedReader(new InputStreamReader(is, Charset
					.forName("UTF-8")));
			sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so " a " then " b" gives "ab".
				sb.append(line.trim());
				LogPlus.d(line.trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The builder is still null only if opening the gzip stream failed, and then null is
		// returned. A read error after that returns the text gathered so far.
		if (sb != null) {
			String temp = sb.toString().replaceAll("\n", "");
			temp = temp.replaceAll("\r", "");
			return temp;
		} else
			return null;
	}
}
