package com.zalnorex.hippopotamus.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class HippoContentProvider extends ContentProvider {

	private static final String DATABASE_NAME = "hippo.db";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, which discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * These names serve both as SQL table names and as URI path segments, and the contract classes
	 * build their content URIs from them.
	 */
	public static final String ACCOUNT_TABLE_NAME = "account";
	public static final String TRANSACTIONS_TABLE_NAME = "transactions";
	public static final String BONS_TABLE_NAME = "bons";
	public static final String BURNS_TABLE_NAME = "burns";
	public static final String DISCOUNTS_TABLE_NAME = "discounts";
	public static final String CARTES_TABLE_NAME = "cartes";
	public static final String RESTOS_TABLE_NAME = "restos";
	
	private static final UriMatcher sUriMatcher;
	
    public static final String AUTHORITY = "com.zalnorex.hippopotamus.database.HippoContentProvider";
	
	/**
	 * Codes returned by sUriMatcher.match; an unregistered URI yields NO_MATCH (−1) and reaches
	 * the default branches.
	 */
	public static final int ACCOUNT_ID = 1;
	public static final int TRANSACTIONS_ID = 2;
	public static final int BONS_ID = 3;
	public static final int BURNS_ID = 4;
	public static final int DISCOUNTS_ID = 5;
	public static final int CARTES_ID = 6;
	public static final int RESTOS_ID = 7;
	
	/**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The null cursor factory gives the default cursors; DATABASE_VERSION decides whether
         * onCreate or onUpgrade runs.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Runs once when the database file is first created. Each table gets an _ID
        	// autoincrement key, and column names come from the contract classes so the SQL and
        	// the queries agree.
        	db.execSQL("CREATE TABLE " + ACCOUNT_TABLE_NAME + " ("
                    + Account._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Account.NB_REPAS + " INTEGER,"
                    + Account.IDENTIFIER + " INTEGER,"
                    + Account.ADDRESS + " TEXT,"
                    + Account.BIRTH_DATE + " TEXT,"
                    + Account.CAGNOTTE_AMOUNT + " TEXT,"
                    + Account.CITY + " TEXT,"
                    + Account.CREATION_DATE + " TEXT,"
                    + Account.EMAIL + " TEXT,"
                    + Account.FIRST_NAME + " TEXT,"
                    + Account.GENDER + " TEXT,"
                    + Account.LAST_NAME + " TEXT,"
                    + Account.MESSAGE + " TEXT,"
                    + Account.MOBILE_PHONE + " TEXT,"
                    + Account.PASSWORD + " TEXT,"
                    + Account.POINT_EARN + " TEXT,"
                    + Account.PROFESSION + " TEXT,"
                    + Account.ZIPCODE + " TEXT"
                    + ");");
        	db.execSQL("CREATE TABLE " + TRANSACTIONS_TABLE_NAME + " ("
                    + Transactions._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Transactions.DATE + " INTEGER,"
                    + Transactions.EXPIRATION_DATE + " INTEGER,"
                    + Transactions.AMOUNT + " TEXT,"
                    + Transactions.CUMUL_AMOUNT + " TEXT,"
                    + Transactions.IDENTIFIER + " TEXT,"
                    + Transactions.RESTO_NAME + " TEXT,"
                    + Transactions.STATUS + " TEXT"
                    + ");");
        	db.execSQL("CREATE TABLE " + BONS_TABLE_NAME + " ("
                    + Bons._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Bons.DATE_ACQUISITION + " INTEGER,"
                    + Bons.DATE_VALIDITY + " INTEGER,"
                    + Bons.BON_ID + " TEXT,"
                    + Bons.VALEUR + " TEXT,"
                    + Bons.VALEUR_RESTANTE + " TEXT"
                    + ");");
        	db.execSQL("CREATE TABLE " + BURNS_TABLE_NAME + " ("
                    + Burns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Burns.DATE_DEPENSE + " INTEGER,"
                    + Burns.ADDITION + " TEXT,"
                    + Burns.BON_ID + " TEXT,"
                    + Burns.CARD_ID + " TEXT,"
                    + Burns.MONTANT + " TEXT,"
                    + Burns.RESTAURANT + " TEXT"
                    + ");");
        	db.execSQL("CREATE TABLE " + DISCOUNTS_TABLE_NAME + " ("
                    + Discounts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Discounts.MESSAGE + " TEXT,"
                    + Discounts.PICTOS + " TEXT,"
                    + Discounts.TITLE + " TEXT,"
                    + Discounts.CODE + " TEXT,"
                    + Discounts.TYPE + " TEXT"
                    + ");");
        	db.execSQL("CREATE TABLE " + CARTES_TABLE_NAME + " ("
                    + Cartes._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Cartes.CREATED + " INTEGER,"
                    + Cartes.CARD_ID + " TEXT,"
                    + Cartes.ETAT + " TEXT"
                    + ");");
        	// LATITUDE and LONGITUDE have INTEGER affinity, but SQLite keeps a non-integral value
        	// such as 48.85 as REAL, which Restos.getFromCursor reads with getDouble.
        	db.execSQL("CREATE TABLE " + RESTOS_TABLE_NAME + " ("
                    + Restos._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Restos.ADDRESS1 + " TEXT,"
                    + Restos.ADDRESS2 + " TEXT,"
                    + Restos.ADDRESS3 + " TEXT,"
                    + Restos.ADDRESS4 + " TEXT,"
                    + Restos.CITY + " TEXT,"
                    + Restos.CODE + " TEXT,"
                    + Restos.LABEL + " TEXT,"
                    + Restos.LATITUDE + " INTEGER,"
                    + Restos.LONGITUDE + " INTEGER,"
                    + Restos.PARTICIPANT + " TEXT,"
                    + Restos.REGION + " TEXT,"
                    + Restos.TELEPHONE + " TEXT,"
                    + Restos.ZIP + " TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all seven tables and then rebuilds the current schema. No foreign keys link
            // the tables, so the drop order does not matter.
            db.execSQL("DROP TABLE IF EXISTS "+ACCOUNT_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+TRANSACTIONS_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+BONS_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+BURNS_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+DISCOUNTS_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+CARTES_TABLE_NAME+";");
            db.execSQL("DROP TABLE IF EXISTS "+RESTOS_TABLE_NAME+";");
            onCreate(db);
        }
    }

    private DatabaseHelper dbHelper;
    
    
    static {
		// Only bare table paths are registered, so a URI with an appended id, such as the one
		// insert returns, matches none of them.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, ACCOUNT_TABLE_NAME, ACCOUNT_ID);
		sUriMatcher.addURI(AUTHORITY, TRANSACTIONS_TABLE_NAME, TRANSACTIONS_ID);
		sUriMatcher.addURI(AUTHORITY, BONS_TABLE_NAME, BONS_ID);
		sUriMatcher.addURI(AUTHORITY, BURNS_TABLE_NAME, BURNS_ID);
		sUriMatcher.addURI(AUTHORITY, DISCOUNTS_TABLE_NAME, DISCOUNTS_ID);
		sUriMatcher.addURI(AUTHORITY, CARTES_TABLE_NAME, CARTES_ID);
		sUriMatcher.addURI(AUTHORITY, RESTOS_TABLE_NAME, RESTOS_ID);
	}
    
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// A null where deletes every row of the table and returns that row count.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
        	case ACCOUNT_ID:
        		count = db.delete(ACCOUNT_TABLE_NAME, where, whereArgs);
        		break;
        	case TRANSACTIONS_ID:
        		count = db.delete(TRANSACTIONS_TABLE_NAME, where, whereArgs);
        		break;
        	case BONS_ID:
        		count = db.delete(BONS_TABLE_NAME, where, whereArgs);
        		break;
        	case BURNS_ID:
        		count = db.delete(BURNS_TABLE_NAME, where, whereArgs);
        		break;
        	case DISCOUNTS_ID:
        		count = db.delete(DISCOUNTS_TABLE_NAME, where, whereArgs);
        		break;
        	case CARTES_ID:
        		count = db.delete(CARTES_TABLE_NAME, where, whereArgs);
        		break;
        	case RESTOS_ID:
        		count = db.delete(RESTOS_TABLE_NAME, where, whereArgs);
        		break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
		// Observers of the table URI, including cursors from query, are notified even when count
		// is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Works on a copy so the caller's ContentValues are not modified; null becomes an empty
		// set.
		ContentValues initialValues;
		if (values != null) {
			initialValues = new ContentValues(values);
        } else {
        	initialValues = new ContentValues();
        }
        
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        switch (sUriMatcher.match(uri)) {
        	case ACCOUNT_ID:
        		// The second argument names a column that is set to NULL when the values are
        		// empty, because SQLite cannot insert a row with no columns; tables given null
        		// there fail on empty values and reach the SQLException below.
        		rowId = db.insert(ACCOUNT_TABLE_NAME, Account.IDENTIFIER, initialValues);
        		break;
        	case TRANSACTIONS_ID:
        		rowId = db.insert(TRANSACTIONS_TABLE_NAME, Transactions.IDENTIFIER, initialValues);
        		break;
        	case BONS_ID:
        		rowId = db.insert(BONS_TABLE_NAME, Bons.BON_ID, initialValues);
        		break;
        	case BURNS_ID:
        		rowId = db.insert(BURNS_TABLE_NAME, Burns._ID, initialValues);
        		break;
        	case DISCOUNTS_ID:
        		rowId = db.insert(DISCOUNTS_TABLE_NAME, null, initialValues);
        		break;
        	case CARTES_ID:
        		rowId = db.insert(CARTES_TABLE_NAME, null, initialValues);
        		break;
        	case RESTOS_ID:
        		rowId = db.insert(RESTOS_TABLE_NAME, Restos.CODE, initialValues);
        		break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (rowId > 0) {
            Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }
        
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; each method opens the database through it on first use.
		dbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		// No grouping or having is applied, and a null projection returns all columns.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
    		case ACCOUNT_ID:
    			qb.setTables(ACCOUNT_TABLE_NAME);
    			break;
        	case TRANSACTIONS_ID:
        		qb.setTables(TRANSACTIONS_TABLE_NAME);
        		break;
        	case BONS_ID:
        		qb.setTables(BONS_TABLE_NAME);
        		break;
        	case BURNS_ID:
        		qb.setTables(BURNS_TABLE_NAME);
        		break;
        	case DISCOUNTS_ID:
        		qb.setTables(DISCOUNTS_TABLE_NAME);
        		break;
        	case CARTES_ID:
        		qb.setTables(CARTES_TABLE_NAME);
        		break;
        	case RESTOS_ID:
        		qb.setTables(RESTOS_TABLE_NAME);
        		break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for notifications on this URI, so notifyChange calls from the write
        // methods reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// A null where updates every row of the table.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
    		case ACCOUNT_ID:
    			count = db.update(ACCOUNT_TABLE_NAME, values, where, whereArgs);
    			break;
        	case TRANSACTIONS_ID:
        		count = db.update(TRANSACTIONS_TABLE_NAME, values, where, whereArgs);
        		break;
        	case BONS_ID:
        		count = db.update(BONS_TABLE_NAME, values, where, whereArgs);
        		break;
        	case BURNS_ID:
        		count = db.update(BURNS_TABLE_NAME, values, where, whereArgs);
        		break;
        	case DISCOUNTS_ID:
        		count = db.update(DISCOUNTS_TABLE_NAME, values, where, whereArgs);
        		break;
        	case CARTES_ID:
        		count = db.update(CARTES_TABLE_NAME, values, where, whereArgs);
        		break;
        	case RESTOS_ID:
        		count = db.update(RESTOS_TABLE_NAME, values, where, whereArgs);
        		break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation's apply calls back into this provider's insert, update or delete, which
        // use the same helper database on the same thread and so join this transaction. results is
        // passed in so later operations can refer to earlier results by index. If any operation
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back every change
        // in the batch.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
