/*
 * Creates and migrates the app's SQLite database "main", which has three tables: saved servers,
 * licenses and a master-password verification phrase. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the stored version is below DB_CURRENT_VERSION.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final int DB_VERSION_21 = 21;
	public static final int DB_CURRENT_VERSION = 22;
	public static final String DB_NAME = "main";
	
	DatabaseHelper(Context context){
		super(context, DB_NAME, null, DB_CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Any column added in a migration must also appear here, because a new install runs only
		// onCreate.
		String sql = "CREATE TABLE servers(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"description TEXT, host TEXT, port INTEGER, userName TEXT, password TEXT, domain TEXT, " +
							"resolution INT, colorDepth INT, soundOption INT, connectToConsole BOOL, networkSpeedOption INT, " +
							"enableCompression BOOL, disableCursorShadow BOOL, disableCursorBlinking BOOL, fullWindowDrag BOOL, disableMenuAnimations BOOL, " +
							"disableTheming BOOL, disableWallpaper BOOL, " + 
							"enableDiskRedirection BOOL, " +
							"enableClipboardRedirection BOOL" +
							");";
		db.execSQL(sql);
		
		sql = "CREATE TABLE licenses(scope TEXT, version INT, company_name TEXT, product_id TEXT, license_info BLOB, " +
				"PRIMARY KEY(scope, version, company_name, product_id));";
		db.execSQL(sql);
		
		sql = "CREATE TABLE master_password(encrypted_password_verification_phrase TEXT);";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("FenretoRDPClient", "DatabaseHelper.onUpgrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		// The whole migration runs in one transaction; an exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the old schema stays.
		db.beginTransaction();
		try{
			switch(oldVersion){
				case DB_VERSION_21:{
					Log.i("FenretoRDPClient", "Upgrading database from version " + DB_VERSION_21 + " to version " + 22);
					// The new columns default to 0, so existing rows read as redirection turned
					// off.
					db.execSQL("ALTER TABLE servers ADD COLUMN enableDiskRedirection BOOL DEFAULT 0;");
					db.execSQL("ALTER TABLE servers ADD COLUMN enableClipboardRedirection BOOL DEFAULT 0;");
					break;
				}
				// Every other old version falls here and loses all saved servers, licenses and the
				// master password; this includes 22 if the current version is raised without a new
				// case.
				default:{
					Log.e("FenretoRDPClient", "The old database version " + oldVersion + " is not recognized, dropping and recreating all the tables in the database " );
					db.execSQL("DROP TABLE IF EXISTS servers;");
					db.execSQL("DROP TABLE IF EXISTS licenses;");
					db.execSQL("DROP TABLE IF EXISTS master_password;");
					onCreate(db);
					break;
				}
			}
			db.setTransactionSuccessful();
			Log.i("FenretoRDPClient", "Database upgrade succeeded.");
		}
		finally{
			db.endTransaction();
		}
	}
}
