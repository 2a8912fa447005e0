package com.minelin.cfb.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 本地车辆、常见问题、限行信息的数据提供者（THData读写）。
 * Declared in the manifest with android:authorities = AUTHORITY. Selections, selection
 * arguments and sort orders are passed to SQLite as the caller gives them; a null selection
 * means every row of the table.
 */
public class THProvider extends ContentProvider {

	public static final String AUTHORITY = "com.minelin.cfb.database.THProvider";

	public static final String TABLE_CAR = "car";
	public static final String TABLE_FAQ = "faq";
	public static final String TABLE_NP = "np";

	public static final Uri CONTENT_CAR = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CAR);
	public static final Uri CONTENT_FAQ = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAQ);
	public static final Uri CONTENT_NP = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NP);

	private static final String DB_NAME = "th.db";
	/**
	 * Raising this makes onUpgrade drop and recreate all three tables, discarding the stored rows.
	 */
	private static final int DB_VERSION = 1;

	private static final int CAR = 1;
	private static final int FAQ = 2;
	private static final int NP = 3;

	/**
	 * Only the bare table paths match. A URI with an appended row id, such as the one insert
	 * returns, gets NO_MATCH and makes table() throw.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, TABLE_CAR, CAR);
		MATCHER.addURI(AUTHORITY, TABLE_FAQ, FAQ);
		MATCHER.addURI(AUTHORITY, TABLE_NP, NP);
	}

	private DBHelper dbHelper;

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names follow THData: the car columns differ from the CardBean field names.
			db.execSQL("CREATE TABLE " + TABLE_CAR + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "hplx TEXT, cphm TEXT, cjh TEXT, cx TEXT, njyxq TEXT, bxyxq TEXT, zjdh TEXT, "
					+ "wzzs TEXT, fkje TEXT, kf TEXT, changetime TEXT, code TEXT, "
					+ "car_type INTEGER, n_id TEXT)");
			// Every table uses an autoincrement _id key, and its value is the id that insert
			// returns.
			db.execSQL("CREATE TABLE " + TABLE_FAQ + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mid TEXT, title TEXT, content TEXT, datetime TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_NP + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "title TEXT, mid TEXT, content TEXT, datetime TEXT, citycode TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAQ);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NP);
			// The tables are recreated from the current schema after being dropped, and no data is
			// carried over.
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; that waits for the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CAR:
			return TABLE_CAR;
		case FAQ:
			return TABLE_FAQ;
		case NP:
			return TABLE_NP;
		default:
			// Any URI not registered in MATCHER fails here, so query, insert, delete, update and
			// getType all throw for it.
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No groupBy or having clause is offered, so null is passed for both.
		Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		if (getContext() != null) {
			// Registering the query URI lets observers of this cursor hear the notifyChange calls
			// that insert, update and delete make on the same URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every table reports a directory MIME type; for example, the faq URI gives
		// vnd.android.cursor.dir/vnd.minelin.faq.
		return "vnd.android.cursor.dir/vnd.minelin." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case null is returned and no change
		// is announced.
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(table(uri), selection, selectionArgs);
		// Observers are woken only when at least one row was actually removed.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(table(uri), values, selection, selectionArgs);
		// No notification is sent when the selection matched no rows.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private void notifyChange(Uri uri) {
		// Notification is skipped when no context is available.
		if (getContext() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

}
