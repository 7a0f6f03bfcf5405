// Stand-in for a geocoding service under Robolectric: a shadow of android.location.Geocoder whose
// synchronous getFromLocationName answers from the small French postcode/city table /geocoder.csv.
package com.zalnorex.stubs.geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Matches come back in the table's row order and stop at maxResults; unlike the platform Geocoder,
 * no geocoding service is queried, and the table is parsed on first use and kept in a static field
 * shared by all instances.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {
	private static List<String[]> sTable;

	@Implementation
	protected static boolean isPresent() {
		// This stub always reports a geocoder as present, whereas the platform's isPresent returns
		// false on devices without a geocoding backend.
		return true;
	}

	/**
	 * An entry matches, case-insensitively, when its postcode equals the query or its city contains
	 * it; a trailing ", France" is ignored and a blank query matches nothing.
	 */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		if (locationName == null)
			throw new IllegalArgumentException("locationName == null");
		String q = locationName.trim().toLowerCase(Locale.ROOT);
		int comma = q.lastIndexOf(',');
		if (comma >= 0 && q.substring(comma + 1).trim().equals("france"))
			q = q.substring(0, comma).trim();
		List<Address> result = new ArrayList<Address>();
		if (q.isEmpty())
			return result;
		for (String[] e : table()) {
			if (result.size() >= maxResults)
				break;
			if (e[0].equals(q) || e[1].toLowerCase(Locale.ROOT).contains(q)) {
				Address a = new Address(Locale.FRANCE);
				a.setPostalCode(e[0]);
				a.setLocality(e[1]);
				a.setLatitude(Double.parseDouble(e[2]));
				a.setLongitude(Double.parseDouble(e[3]));
				a.setCountryCode("FR");
				a.setAddressLine(0, e[0] + " " + e[1]);
				result.add(a);
			}
		}
		return result;
	}

	private static synchronized List<String[]> table() throws IOException {
		if (sTable == null) {
			InputStream in = ShadowGeocoder.class.getResourceAsStream("/geocoder.csv");
			if (in == null)
				throw new IOException("geocoder.csv not on the classpath");
			List<String[]> rows = new ArrayList<String[]>();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String[] f = line.split(",");
					if (f.length == 4)
						rows.add(f);
				}
			} finally {
				r.close();
			}
			sTable = rows;
		}
		return sTable;
	}
}
