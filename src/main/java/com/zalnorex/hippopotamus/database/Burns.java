/*
 * Column names and the content URI for the burns table; DATE_DEPENSE is an INTEGER column and the
 * rest are TEXT.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Burns implements BaseColumns {

	public static final String DATE_DEPENSE = "dateDepense";
	public static final String ADDITION = "addition";
	public static final String BON_ID = "bonId";
	public static final String CARD_ID = "carId";
	public static final String MONTANT = "montant";
	public static final String RESTAURANT = "restaurant";
	
	private Burns() {}
	
	public static final Uri BURNS_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.BURNS_TABLE_NAME);
}
