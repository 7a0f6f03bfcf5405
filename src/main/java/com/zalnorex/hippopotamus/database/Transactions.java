/*
 * Column names and the content URI for the transactions table of HippoContentProvider. The two
 * dates are stored as INTEGER and the other columns as TEXT.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Transactions implements BaseColumns {

	/**
	 * The Java names differ from the stored column names, so SQL and ContentValues must always use
	 * these constants.
	 */
	public static final String DATE = "created";
	public static final String EXPIRATION_DATE = "datVal";
	public static final String STATUS = "statut";
	public static final String AMOUNT = "valueTTC";
	public static final String CUMUL_AMOUNT = "pointAqui";
	public static final String IDENTIFIER = "id";
	public static final String RESTO_NAME = "restaurant";

	private Transactions() {}
	
	public static final Uri TRANSACTIONS_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.TRANSACTIONS_TABLE_NAME);
}
