/*
 * Defines the column names and content URI of the restos table, and a map overlay item carrying
 * one restaurant's details. getFromCursor builds an item with only its location, label and id from
 * a cursor row. getFromId queries the provider for one row by _ID, builds the item through
 * getFromCursor, then adds the joined address, zip code, city and telephone.
 */
package com.zalnorex.hippopotamus.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public final class Restos extends OverlayItem implements BaseColumns {

	public static final String CODE = "code";
	public static final String LABEL = "label";
	public static final String TELEPHONE = "telephone";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String ADDRESS3 = "address3";
	public static final String ADDRESS4 = "address4";
	public static final String ZIP = "zip";
	public static final String CITY = "city";
	public static final String REGION = "region";
	public static final String PARTICIPANT = "participant";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	/**
	 * Filled only by getFromId; items from getFromCursor leave these null.
	 */
	public String telephone;
	public String address;
	public String zipcode;
	public String city;
	public long id;
	
	public Restos(GeoPoint point, String title) {
		// The snippet passed to OverlayItem is always null.
		super(point, title, null);
	}
	
	public static final Uri RESTOS_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.RESTOS_TABLE_NAME);
	
	public static Restos getFromCursor(Cursor c) {
		// Degrees become the integer microdegrees GeoPoint expects, and the cast truncates:
		// 2.3522219 × 1E6 = 2352221.9 becomes 2352221. The cursor must include the LATITUDE,
		// LONGITUDE, LABEL and _ID columns.
		int latitude = (int) (c.getDouble(c.getColumnIndex(Restos.LATITUDE)) * 1E6);
		int longitude = (int) (c.getDouble(c.getColumnIndex(Restos.LONGITUDE)) * 1E6);
		GeoPoint point = new GeoPoint(latitude, longitude);
		String title = c.getString(c.getColumnIndex(Restos.LABEL));
		Restos resto = new Restos(point, title);
		resto.id = c.getLong(c.getColumnIndex(Restos._ID));
		return resto;
	}
	
	public static Restos getFromId(Context ctx, long id) {
		Restos result = null;
		String projection[] = new String[]{
			Restos._ID,
			Restos.ADDRESS1,
			Restos.ADDRESS2,
			Restos.ADDRESS3,
			Restos.ADDRESS4,
			Restos.CITY,
			Restos.CODE,
			Restos.LABEL,
			Restos.TELEPHONE,
			Restos.ZIP,
			Restos.LATITUDE,
			Restos.LONGITUDE,
		};
		
		// Selects by _ID through a bound argument; when no row matches, the method returns null.
		Cursor c = ctx.getContentResolver().query(Restos.RESTOS_CONTENT_URI, 
				projection, Restos._ID+"=?", new String[]{String.valueOf(id)}, null);
		if (c.moveToFirst()) {
			result = Restos.getFromCursor(c);
			result.id = c.getLong(c.getColumnIndex(Restos._ID));
			// ADDRESS1 comes first, and each of ADDRESS2 to ADDRESS4 is added on its own line only
			// when non-empty, so "1 Main St", null, "Bldg B", "" joins to "1 Main St\nBldg B".
			result.address = c.getString(c.getColumnIndex(Restos.ADDRESS1));
			String address = c.getString(c.getColumnIndex(Restos.ADDRESS2));
			if (!TextUtils.isEmpty(address)) {
				result.address += "\n"+address;
			}
			address = c.getString(c.getColumnIndex(Restos.ADDRESS3));
			if (!TextUtils.isEmpty(address)) {
				result.address += "\n"+address;
			}
			address = c.getString(c.getColumnIndex(Restos.ADDRESS4));
			if (!TextUtils.isEmpty(address)) {
				result.address += "\n"+address;
			}
			result.zipcode = c.getString(c.getColumnIndex(Restos.ZIP));
			result.city = c.getString(c.getColumnIndex(Restos.CITY));
			result.telephone = c.getString(c.getColumnIndex(Restos.TELEPHONE));
		}
		// The cursor is closed whether or not a row was found.
		c.close();
		return result;
	}
}
