/*
 * Column names and the content URI for the bons table; dates are stored as INTEGER and amounts as
 * TEXT.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Bons implements BaseColumns {

	public static final String DATE_ACQUISITION = "datAcquistion";
	public static final String DATE_VALIDITY = "datVal";
	public static final String BON_ID = "bonId";
	public static final String VALEUR = "valeur";
	public static final String VALEUR_RESTANTE = "valeurRestante";
	
	private Bons() {}
	
	public static final Uri BONS_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.BONS_TABLE_NAME);
}
