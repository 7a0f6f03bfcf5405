/*
 * Column names and the content URI for the account table of HippoContentProvider. The class cannot
 * be instantiated. BaseColumns supplies _ID, which the table uses as its autoincrement key.
 */
package com.zalnorex.hippopotamus.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Account implements BaseColumns {

	public static final String IDENTIFIER = "id";
	public static final String PASSWORD = "password";
	public static final String GENDER = "salutation";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String MESSAGE = "message";
	public static final String EMAIL = "email";
	public static final String MOBILE_PHONE = "mobilePhone";
	public static final String BIRTH_DATE = "birthDate";
	public static final String PROFESSION = "profession";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String ZIPCODE = "zipCode";
	public static final String POINT_EARN = "pointEarn";
	public static final String CAGNOTTE_AMOUNT = "cagnotte";
	public static final String CREATION_DATE = "created";
	public static final String NB_REPAS = "nbRepas";

	/**
	 * Every account column except _ID, in the same order as the CREATE TABLE statement in
	 * HippoContentProvider.
	 */
	public static final String _FULL_PROJECTION[] = new String[]{
		NB_REPAS,
		IDENTIFIER,
		ADDRESS,
		BIRTH_DATE,
		CAGNOTTE_AMOUNT,
		CITY,
		CREATION_DATE,
		EMAIL,
		FIRST_NAME,
		GENDER,
		LAST_NAME,
		MESSAGE,
		MOBILE_PHONE,
		PASSWORD,
		POINT_EARN,
		PROFESSION,
		ZIPCODE
	};
	
	/**
	 * Its path is the table name registered in the provider's UriMatcher, so it resolves to
	 * ACCOUNT_ID.
	 */
	public static final Uri ACCOUNT_CONTENT_URI = Uri.parse("content://"+HippoContentProvider.AUTHORITY+"/"+HippoContentProvider.ACCOUNT_TABLE_NAME);
	
	private Account() {}
}
