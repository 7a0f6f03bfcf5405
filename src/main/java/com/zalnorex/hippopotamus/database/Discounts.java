/*
 * Column names and the content URI for the discounts table, whose columns are all TEXT besides
 * _ID.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Discounts implements BaseColumns {

	public static final String MESSAGE = "message";
	public static final String PICTOS = "pictos";
	public static final String TITLE = "title";
	public static final String CODE = "code";
	public static final String TYPE = "type";

	private Discounts() {}
	
	public static final Uri DISCOUNTS_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.DISCOUNTS_TABLE_NAME);
}
