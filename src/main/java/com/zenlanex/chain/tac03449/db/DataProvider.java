/*
 * Serves one SQLite table of shop records through a content provider. Every query, insert, update
 * and delete checks the URI with getTableName, opens the database through the inner DatabaseHelper
 * and passes the caller's selection, arguments and ordering straight to SQLite. The helper creates
 * the table with every column as TEXT. On a version change it drops the table and creates it
 * again, so stored rows do not survive an upgrade. The helper field is set only in onCreate, so
 * the provider's onCreate must run before any data call.
 */
package com.zenlanex.chain.tac03449.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DataProvider extends ContentProvider {
	// dbの設定定数
	public static final String DB_NAME = "db_tenpoapp2";
	/**
	 * Raising this number makes the helper run onUpgrade, which drops the table and every row in
	 * it.
	 */
	private static final int DB_VERSION = 1;

	/* テーブルリスト */
	// t_shop
	public static final String TABLE_M_SHOP = "t_shop";
	/**
	 * The id column is declared TEXT PRIMARY KEY, so a second insert with an existing id is
	 * rejected by SQLite.
	 */
	public static final String TABLE_COLUMN_M_SHOP_ID = "id";
	public static final String TABLE_COLUMN_M_SHOP_NAME = "name";
	public static final String TABLE_COLUMN_M_SHOP_DESCRIPTION = "description";
	public static final String TABLE_COLUMN_M_SHOP_ADDRESS1 = "address1";
	public static final String TABLE_COLUMN_M_SHOP_ADDRESS2 = "address2";
	public static final String TABLE_COLUMN_M_SHOP_LAT = "lat";
	public static final String TABLE_COLUMN_M_SHOP_LNG = "lng";
	public static final String TABLE_COLUMN_M_SHOP_APP_VERSION = "app_version";
	public static final String TABLE_COLUMN_M_SHOP_DOWNLOAD_URL = "download_url";
	public static final String TABLE_COLUMN_M_SHOP_RESERVE_URL = "reserve_url";
	public static final String TABLE_COLUMN_M_SHOP_TRACKING_ID = "tracking_id";

	/**
	 * URI_M_SHOP ends in the table name, and that last segment is what getTableName accepts.
	 */
	public static final String URI_CONTENT = "content://"
			+ "com.zenlanex.chain.tac03449.db.dataprovider";
	public static final Uri URI_M_SHOP = Uri.parse(URI_CONTENT + "/" + TABLE_M_SHOP);

	/**
	 * Stays null until onCreate builds it.
	 */
	private DatabaseHelper databaseHelper = null;

	@Override
	public boolean onCreate() {
		this.databaseHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String order) {
		// The returned cursor stays open and belongs to the caller; the group-by and having
		// clauses are always null.
		SQLiteDatabase sqlLiteDb = databaseHelper.getReadableDatabase();
		Cursor cursor = sqlLiteDb.query(getTableName(uri), projection, selection,
				selectionArgs, null, null, order);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlLiteDb = databaseHelper.getWritableDatabase();
		// Returns the number of rows changed; a null selection updates every row in the table.
		int updateNum = sqlLiteDb.update(getTableName(uri), values, selection, selectionArgs);
		return updateNum;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase sqlLiteDb = databaseHelper.getWritableDatabase();
		// SQLite returns the rowid here, not the TEXT id column, so inserting into ".../t_shop"
		// yields a URI like ".../t_shop/5", where 5 is the rowid.
		long result = sqlLiteDb.insert(getTableName(uri), null, values);
		Uri retUri = Uri.parse(uri + "/" + result);
		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlLiteDb = databaseHelper.getWritableDatabase();
		// A null selection deletes every row.
		return sqlLiteDb.delete(getTableName(uri), selection, selectionArgs);
	}

	/**
	 * Only the last path segment is compared, so ".../t_shop" passes, but ".../t_shop/5" throws
	 * because its last segment is "5".
	 */
	private String getTableName(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!TABLE_M_SHOP.equals(table)) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return TABLE_M_SHOP;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// ---for database use---
	public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * コンストラクタ
		 *
		 * @param con
		 *            コンテキスト
		 */
		public DatabaseHelper(Context con) {
			// With the name and suffix, the file is "db_tenpoapp2.db"; a null cursor factory makes
			// SQLite use its default cursors.
			super(con, DB_NAME + ".db", null, DB_VERSION);

		}

		/**
		 * データベースの新規作成
		 *
		 * @param db
		 *            データベースのオブジェクト
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// 店舗テーブル作成
			db.execSQL(

				"CREATE TABLE IF NOT EXISTS "
 + TABLE_M_SHOP + "(" + TABLE_COLUMN_M_SHOP_ID
					+ " TEXT PRIMARY KEY,"
					// 一意の文字列
					+ TABLE_COLUMN_M_SHOP_NAME + " TEXT" + ","
					+ TABLE_COLUMN_M_SHOP_DESCRIPTION + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_ADDRESS1 + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_ADDRESS2 + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_LAT + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_LNG + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_APP_VERSION + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_DOWNLOAD_URL + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_RESERVE_URL + " TEXT"
					+ "," + TABLE_COLUMN_M_SHOP_TRACKING_ID + " TEXT" + ");"
					);

		}

		/**
		 * データベースのアップグレード
		 *
		 * @param db
		 *            データベースのオブジェクト
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// テーブルの削除
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_M_SHOP);

			// データーベースの新規作成
			onCreate(db);
		}

	}

}
