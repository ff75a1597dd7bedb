package com.zenvolio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stand-in for the phone's own telephony provider (authority "telephony"), which the platform
 * supplies on a device: the APN table content://telephony/carriers (and carriers/<_id>) and the
 * preferred APN content://telephony/carriers/preferapn, held in an in-memory SQLite database with
 * the columns the app reads and writes. Tests register it with Robolectric.setupContentProvider.
 */
public class TelephonyCarriersProvider extends ContentProvider {

	private static final int CARRIERS = 1;
	private static final int CARRIER_ID = 2;
	private static final int PREFERAPN = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("telephony", "carriers", CARRIERS);
		MATCHER.addURI("telephony", "carriers/preferapn", PREFERAPN);
		MATCHER.addURI("telephony", "carriers/#", CARRIER_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT,"
				+ " proxy TEXT, port TEXT, user TEXT, server TEXT, password TEXT, mcc TEXT, mnc TEXT,"
				+ " numeric TEXT, current INTEGER, type TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT,"
				+ " authtype INTEGER DEFAULT -1)");
		db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("carriers");
		switch (MATCHER.match(uri)) {
		case CARRIER_ID:
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
			break;
		case PREFERAPN:
			selection = DatabaseUtils.concatenateWhere(selection, "_id IN (SELECT apn_id FROM preferapn)");
			break;
		case CARRIERS:
			break;
		default:
			return null;
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Inserts, updates and deletes here check no permission, unlike the platform's provider, which
	 * throws a SecurityException to callers without the APN write permission.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CARRIERS) {
			return null;
		}
		long id = db.insert("carriers", null, values);
		return (id < 0) ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case CARRIERS:
			return db.update("carriers", values, selection, selectionArgs);
		case CARRIER_ID:
			return db.update("carriers", values, "_id=?", new String[] { uri.getLastPathSegment() });
		case PREFERAPN:
			db.delete("preferapn", null, null);
			return (db.insert("preferapn", null, values) < 0) ? 0 : 1;
		default:
			return 0;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case CARRIERS:
			return db.delete("carriers", selection, selectionArgs);
		case CARRIER_ID:
			return db.delete("carriers", "_id=?", new String[] { uri.getLastPathSegment() });
		default:
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets a null type here, unlike the platform's provider, which gives directory
		// and item MIME types for the carriers table and its rows.
		return null;
	}
}
