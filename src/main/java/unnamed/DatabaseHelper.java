/*
 * Manages the app's SQLite database at schema version 37, which holds servers, gateways, licenses,
 * the master password check phrase, certificate and host-exception blobs, and connect parameters.
 * onCreate builds every table, while onUpgrade steps older versions forward and rebuilds from
 * scratch for any version it does not list. openDatabase returns a DatabaseWrapper whose write
 * calls run the optional ActivityStateSaver's save after each write made outside a transaction.
 * clearStoredPasswords opens its own helper with no saver and blanks stored passwords when no
 * master password row exists.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.CloudBackupAgent;
import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.Server;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Optional: when null, as clearStoredPasswords passes it, wrapper writes skip the save step.
	 */
	private final ActivityStateSaver cipher;
	public static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Write-through layer over one SQLiteDatabase. Each write returns the SQLite result unchanged,
	 * then calls the helper's save if there is a saver and no transaction is open. Writes batched
	 * inside a transaction therefore do not trigger a save per statement.
	 */
	public final class DatabaseWrapper {
		/**
		 * The no-argument constructor leaves this null, and every instance method dereferences it,
		 * so it must be set before use.
		 */
		public SQLiteDatabase database;
		public final DatabaseHelper helper = DatabaseHelper.this;

		public DatabaseWrapper() {
		}

		DatabaseWrapper(SQLiteDatabase database) {
			this.database = database;
		}

		/**
		 * Returns the new row id, or -1 when SQLite reports an insert failure.
		 */
		public final long insert(String table, ContentValues values) {
			long ret = database.insert(table, null, values);
			if (cipher != null && !database.inTransaction()) {
				cipher.save();
			}
			return ret;
		}

		/**
		 * whereClause is used as given with no bind arguments, and a null clause updates every
		 * row. Returns the number of rows changed.
		 */
		public final int update(String table, ContentValues values, String whereClause) {
			int ret = database.update(table, values, whereClause, null);
			if (cipher != null && !database.inTransaction()) {
				cipher.save();
			}
			return ret;
		}

		/**
		 * Inserts the row, or replaces a row that clashes on a unique or primary key. Returns the
		 * row id, or -1 on failure.
		 */
		public final long replace(String table, ContentValues initialValues) {
			long ret = database.replace(table, null, initialValues);
			if (cipher != null && !database.inTransaction()) {
				cipher.save();
			}
			return ret;
		}

		/**
		 * A null whereClause removes every row in the table. Returns the number of rows deleted.
		 */
		public final int delete(String table, String whereClause) {
			int ret = database.delete(table, whereClause, null);
			if (cipher != null && !database.inTransaction()) {
				cipher.save();
			}
			return ret;
		}

		public final void close() {
			database.close();
		}

		/**
		 * Inverts the first length ints. first and destination may be the same array, because each
		 * element is read before its slot is written.
		 */
		public static void bitNot(final int[] first, final int[] destination, final int length) {
			for (int i = 0; i < length; i++) {
				destination[i] = ~first[i];
			}
		}

		// The following combine two strided rectangles row by row into the destination.
		public static void bitOr(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			// Each index starts at its rectangle's top-left element and moves by its own stride
			// per row. With firstIndex 5 and firstStride 10, row 2, column 3 reads first[28].
			// Strides may exceed dstWidth, so each rectangle can sit inside a wider buffer.
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = first[xIndex + firstIndex] | second[xIndex + secondIndex];
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Same traversal as bitOr. Bits set in exactly one source come out set, so combining the
		 * result with the same second rectangle again gives back first.
		 */
		public static void bitXor(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = first[xIndex + firstIndex] ^ second[xIndex + secondIndex];
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Keeps only bits set in both sources: 0b1100 and 0b1010 give 0b1000.
		 */
		public static void bitAnd(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = first[xIndex + firstIndex] & second[xIndex + secondIndex];
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Only first is inverted before the AND, so bits set in second but not in first survive.
		 * With first 0b1100 and second 0b1010, the low four bits come out 0b0010.
		 */
		public static void bitAndNot(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = ~first[xIndex + firstIndex] & second[xIndex + secondIndex];
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Inverts first, then ORs in second. With first 0b1100 and second 0b1010, the low four
		 * bits become 0b1011.
		 */
		public static void bitOrNot(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = ~first[xIndex + firstIndex] | second[xIndex + secondIndex];
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Inverts the OR, so a result bit is set only where neither source has it set.
		 */
		public static void bitNor(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = ~(first[xIndex + firstIndex] | second[xIndex + secondIndex]);
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Inverts the AND, so a result bit is cleared only where both sources have it set.
		 */
		public static void bitNand(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = ~(first[xIndex + firstIndex] & second[xIndex + secondIndex]);
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}

		/**
		 * Inverts the XOR, so a result bit is set where both sources agree: 0b1100 and 0b1010 give
		 * low bits 0b1001.
		 */
		public static void bitXnor(final int[] first, int firstIndex, int firstStride, final int[] second, int secondIndex, int secondStride, int[] destination, int destinationIndex, int destinationStride, int dstWidth, int dstHeight) {
			for (int yIndex = 0; yIndex < dstHeight; yIndex++) {
				int xIndex = 0;

				for (; xIndex < dstWidth; xIndex++) {
					destination[xIndex + destinationIndex] = ~(first[xIndex + firstIndex] ^ second[xIndex + secondIndex]);
				}
				firstIndex += firstStride;
				secondIndex += secondStride;
				destinationIndex += destinationStride;
			}
		}
	}

	/**
	 * Passes schema version 37 with no cursor factory. SQLiteOpenHelper calls onCreate for a new
	 * file and onUpgrade when the stored version is lower, so raising this number needs a matching
	 * case in onUpgrade.
	 */
	public DatabaseHelper(Context context, String name, ActivityStateSaver cipher) {
		super(context, name, null, 37);
		this.cipher = cipher;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Creating all seven tables in one transaction means a failure part way through leaves
		// none of them.
		db.beginTransaction();
		try {
			// This column list is the current layout, which the onUpgrade steps build one ALTER at
			// a time. A column added here needs a matching step there.
			db.execSQL("CREATE TABLE servers(_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, host TEXT, port INTEGER, userName TEXT, password TEXT, domain TEXT, resolution INT, colorDepth INT, soundOption INT, connectToConsole BOOL, networkSpeedOption INT, enableCompression BOOL, disableCursorShadow BOOL, disableCursorBlinking BOOL, fullWindowDrag BOOL, disableMenuAnimations BOOL, disableTheming BOOL, disableWallpaper BOOL, enableDiskRedirection BOOL, enableClipboardRedirection BOOL, securityLayerOption INT, screenWidth INT, screenHeight INT, gateway_id INT, useServerCredentialsForGateway BOOL, alternateShell TEXT, workingDir TEXT, inputLocale INT, switchLeftRightMouseButtons BOOL, disableFontSmoothing BOOL, useRail BOOL, railApplicationName TEXT, railWorkingDir TEXT, railArguments TEXT, enableMicrophoneRedirection BOOL, type INT, ezConnectServerId TEXT, ezConnectServerName TEXT, protocolType INT, disableDesktopShare BOOL, networkConnectionType INT, disableRemoteFx BOOL);");
			// The four-column primary key allows one row per combination of scope, version,
			// company and product.
			db.execSQL("CREATE TABLE licenses(scope TEXT, version INT, company_name TEXT, product_id TEXT, license_info BLOB, PRIMARY KEY(scope, version, company_name, product_id));");
			db.execSQL("CREATE TABLE master_password(encrypted_password_verification_phrase TEXT);");
			db.execSQL("CREATE TABLE ssl_certificates(data BLOB);");
			db.execSQL("CREATE TABLE host_exceptions(data BLOB);");
			db.execSQL("CREATE TABLE gateways(_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, address TEXT, userName TEXT, password TEXT, domain TEXT);");
			db.execSQL("CREATE TABLE ez_connect_parameters(username TEXT, password TEXT);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets networkConnectionType on every existing server from its old networkSpeedOption: 2
	 * becomes 6, while 0 and any other value become 2. It walks the cursor by row count rather
	 * than by moveToNext's result, and updates each row by its id.
	 */
	private static void convertNetworkSpeed(SQLiteDatabase db) {
		Cursor cursor = db.query("servers", new String[] { "_id", "networkSpeedOption" }, null, null, null, null, null);
		int rows;

		if ((rows = cursor.getCount()) > 0) {
			cursor.moveToFirst();

			ContentValues values = new ContentValues();

			for (int i = 0; i < rows; i++) {
				long id = cursor.getLong(0);
				int convertedValue;

				switch (cursor.getInt(1)) {
				case 0:
					convertedValue = 2;
					break;

				case 2:
					convertedValue = 6;
					break;

				default:
					convertedValue = 2;
					break;
				}

				// One ContentValues is reused for every row, so it is cleared before each update
				// so that no field carries over.
				values.clear();
				values.put("networkConnectionType", convertedValue);
				db.update("servers", values, "_id=" + id, null);
				cursor.moveToNext();
			}
		}

		cursor.close();
	}

	/**
	 * Runs in one transaction, so a failed step rolls back all earlier ones, and newVersion is not
	 * read. For example, oldVersion 34 adds disableDesktopShare, then networkConnectionType with
	 * its conversion, then disableRemoteFx. Any version with no case, such as 20, drops and
	 * recreates every table, and the stored rows are lost.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();

		try {
			// Each step falls through to the next one up to the current version.
			switch (oldVersion) {
			case 21:
				db.execSQL("ALTER TABLE servers ADD COLUMN enableDiskRedirection BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN enableClipboardRedirection BOOL DEFAULT 0;");

			case 22:
				db.execSQL("ALTER TABLE servers ADD COLUMN securityLayerOption INT DEFAULT 0;");
				db.execSQL("CREATE TABLE ssl_certificates(data BLOB);");
				db.execSQL("CREATE TABLE host_exceptions(data BLOB);");

			case 23:
				// The new size columns are then filled row by row from the old resolution code.
				db.execSQL("ALTER TABLE servers ADD COLUMN screenWidth BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN screenHeight BOOL DEFAULT 0;");

				Cursor cursor = db.query("servers", new String[] { "_id", "resolution" }, null, null, null, null, null);
				int rows;

				if ((rows = cursor.getCount()) > 0) {
					cursor.moveToFirst();

					ContentValues values = new ContentValues();

					for (int i = 0; i < rows; i++) {
						long id = cursor.getLong(0);
						int width;
						int height;

						// default shares the 600 branch, so an unrecognised code gets 1280×1024.
						// Code 500, for instance, gives 1024×768, and code 100 gives 0×0.
						switch (cursor.getInt(1)) {
						default:
						case 600:
							width = 1280;
							height = 1024;
							break;

						case 200:
							width = 640;
							height = 480;
							break;

						case 300:
							width = 720;
							height = 480;
							break;

						case 400:
							width = 800;
							height = 600;
							break;

						case 500:
							width = 1024;
							height = 768;
							break;

						case 620:
							width = 1440;
							height = 900;
							break;

						case 630:
							width = 1400;
							height = 1050;
							break;

						case 660:
							width = 1680;
							height = 1050;
							break;

						case 700:
							width = 1600;
							height = 1200;
							break;

						case 100:
							width = 0;
							height = 0;
							break;

						case 800:
							width = 1920;
							height = 1080;
							break;
						}

						values.clear();
						values.put("screenWidth", width);
						values.put("screenHeight", height);
						db.update("servers", values, "_id=" + id, null);
						cursor.moveToNext();
					}
				}

				// Closed before falling through, so the cursor is not left open during the later
				// steps.
				cursor.close();

			case 24:
				db.execSQL("ALTER TABLE servers ADD COLUMN gateway_id INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN useServerCredentialsForGateway BOOL DEFAULT 1;");
				db.execSQL("CREATE TABLE gateways(_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, address TEXT, userName TEXT, password TEXT, domain TEXT);");

			case 25:
				db.execSQL("ALTER TABLE servers ADD COLUMN alternateShell TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN workingDir TEXT DEFAULT '';");

			case 26:
				db.execSQL("ALTER TABLE servers ADD COLUMN inputLocale INT DEFAULT 1033;");

			case 27:
				db.execSQL("ALTER TABLE servers ADD COLUMN switchLeftRightMouseButtons BOOL DEFAULT 0;");

			case 28:
				db.execSQL("ALTER TABLE servers ADD COLUMN disableFontSmoothing BOOL DEFAULT 1;");

			case 29:
				db.execSQL("ALTER TABLE servers ADD COLUMN useRail BOOL DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN railApplicationName TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN railWorkingDir TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN railArguments TEXT DEFAULT '';");

			case 30:
				db.execSQL("ALTER TABLE servers ADD COLUMN enableMicrophoneRedirection BOOL DEFAULT 1;");

			case 31:
				db.execSQL("ALTER TABLE servers ADD COLUMN type INT DEFAULT 0;");
				db.execSQL("ALTER TABLE servers ADD COLUMN ezConnectServerId TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE servers ADD COLUMN ezConnectServerName TEXT DEFAULT '';");

			case 32:
				db.execSQL("CREATE TABLE ez_connect_parameters(username TEXT, password TEXT);");

			case 33:
				db.execSQL("ALTER TABLE servers ADD COLUMN protocolType INT DEFAULT 0;");

			case 34:
				db.execSQL("ALTER TABLE servers ADD COLUMN disableDesktopShare BOOL DEFAULT 0;");

			case 35:
				// The column must exist before convertNetworkSpeed writes to it. The conversion
				// then overwrites the DEFAULT 2 on every row using networkSpeedOption.
				db.execSQL("ALTER TABLE servers ADD COLUMN networkConnectionType INT DEFAULT 2;");
				convertNetworkSpeed(db);

			case 36:
				db.execSQL("ALTER TABLE servers ADD COLUMN disableRemoteFx BOOL DEFAULT 0;");
				// The only break in the chain. Without it, case 36 would fall into default and
				// drop every table it has just migrated.
				break;

			// Reached for versions with no step, for example any below 21.
			default:
				db.execSQL("DROP TABLE IF EXISTS servers;");
				db.execSQL("DROP TABLE IF EXISTS licenses;");
				db.execSQL("DROP TABLE IF EXISTS master_password;");
				db.execSQL("DROP TABLE IF EXISTS ssl_certificates;");
				db.execSQL("DROP TABLE IF EXISTS host_exceptions;");
				db.execSQL("DROP TABLE IF EXISTS gateways;");
				db.execSQL("DROP TABLE IF EXISTS ez_connect_parameters;");
				onCreate(db);
				break;
			}

			// Reached only when no step threw. Otherwise endTransaction rolls back every step.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Static accessor for the saver, which may be null.
	 */
	public static ActivityStateSaver getCipher(DatabaseHelper helper) {
		return helper.cipher;
	}

	/**
	 * Serialises calls on this helper. getWritableDatabase may run onCreate or onUpgrade before
	 * returning, and each call returns a new wrapper.
	 */
	public final synchronized DatabaseWrapper openDatabase() {
		return new DatabaseWrapper(super.getWritableDatabase());
	}

	public static void clearStoredPasswords(CloudBackupAgent context, String name) {
		// Built with a null saver, so the saves below do not run the save step.
		DatabaseHelper helper = new DatabaseHelper(context, name, null);
		DatabaseWrapper wrapper = helper.openDatabase();

		Cursor cursor = null;

		try {
			String[] columns = { "encrypted_password_verification_phrase" };
			String selection = null;
			String[] selectionArgs = null;
			cursor = wrapper.database.query("master_password", columns, selection, selectionArgs, null, null, null);

			// Passwords are blanked only when the master_password table has no row.
			if (cursor.getCount() == 0) {
				ArrayList<Server> servers = Server.loadAll(wrapper.database, null, null);

				for (Server server : servers) {
					server.mPassword = "";
					server.save(wrapper);
				}

				for (Gateway gateway : Gateway.loadAll(wrapper.database)) {
					gateway.mPassword = "";
					gateway.save(wrapper);
				}

				// readConnectParams fills holder, and saveConnectParams then writes holder[0] back
				// with an empty second value.
				String[] holder = new String[1];
				App.readConnectParams(wrapper.database, holder, null);
				App.saveConnectParams(wrapper, holder[0], "");

			}
		} finally {
			// Closing in finally releases the cursor and the database even when a load or save
			// throws.
			if (cursor != null) {
				cursor.close();
			}

			wrapper.database.close();
		}
	}
}
