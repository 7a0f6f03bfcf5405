/*
 * Column names and the content URI for the cartes table; CREATED is INTEGER and the other two
 * columns are TEXT.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Cartes implements BaseColumns {

	public static final String CREATED = "created";
	public static final String CARD_ID = "CardId";
	public static final String ETAT = "etat";
	
	private Cartes() {}
	
	public static final Uri CARTES_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.CARTES_TABLE_NAME);
}
