package com.fenreto.android.rdpclient;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ActivityStateSaver;
import unnamed.AppUtils;
import unnamed.BackupManager;
import unnamed.CrashFlagExceptionHandler;
import unnamed.DatabaseHelper;
import unnamed.PacketStringWriter;
import unnamed.XmppAddress;

/**
 * The application object: holds the database, the backup manager, the import agent, the master
 * key and the single P2P provider, and does the master-password cryptography.
 *
 * Stored passwords are encrypted with AES/CBC under a key derived from the master password with
 * PBKDF2. The row of table master_password holds "salt:phrase", both Base64, where phrase is a
 * known text encrypted with the key; it tells a right password from a wrong one.
 */
public class App extends Application {

	public static boolean DEBUG = false;
	public static boolean LOGV = false;
	public static boolean debugLogging = false;
	public static boolean Alien = false;

	private static final String APP_PREFS = "com.fenreto.androidrdpclient.preferences.application";
	private static final String VERIFICATION_TEXT = "master password verification phrase";
	private static final int KEY_ITERATIONS = 10000;
	private static final int KEY_BITS = 128;
	private static final int SALT_BYTES = 16;
	private static final int IV_BYTES = 16;
	private static final String ASK_AGAIN_PERIOD_KEY = "AH756-N3BS7-90876-35377-RT456";
	/** Keys of list preferences that are read as strings through AppUtils.getIntPref. */
	private static final String[] STRING_INT_PREFS = { "pref_screen_orientation_key", "pref_disconnect_when_not_in_foreground_key",
		"pref_sound_quality_key", "pref_mono_stereo_key", ASK_AGAIN_PERIOD_KEY };

	private static App instance;

	public SecretKey masterKey;
	public long lastAuthTime;
	public boolean p2pReady;
	public final Object listenerLock = new Object();
	public P2pProvider.ConnectionState p2pListener;
	public DatabaseHelper databaseHelper;
	public BackupManager backupManager;
	public BackupManager connectionManager;
	public ImportAgent importAgent;
	private P2pProvider p2pProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Thread.setDefaultUncaughtExceptionHandler(new CrashFlagExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this));
		databaseHelper = new DatabaseHelper(this, "main", new ActivityStateSaver(this));
		backupManager = new BackupManager(this);
		connectionManager = backupManager;
		importAgent = new ImportAgent(this);
	}

	public static App getApp(Context context) {
		return (App) context.getApplicationContext();
	}

	public static App getInstance(Context context) {
		return getApp(context);
	}

	/**
	 * True on a device that can place phone calls (telephony hardware).
	 */
	public static boolean isPhoneDevice() {
		App app = instance;
		if (app == null)
			return false;
		return app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * True unless the device runs in television UI mode.
	 */
	public static boolean isNotTvDevice() {
		App app = instance;
		int modeType;
		if (app != null)
			modeType = ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
		else
			modeType = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		return modeType != Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * 1 for a device with a built-in QWERTY keyboard, 2 for one with a 12-key keypad, 0 otherwise.
	 */
	public static int getDeviceModelType() {
		Configuration config = instance != null ? instance.getResources().getConfiguration() : Resources.getSystem().getConfiguration();
		switch (config.keyboard) {
		case Configuration.KEYBOARD_QWERTY:
			return 1;
		case Configuration.KEYBOARD_12KEY:
			return 2;
		default:
			return 0;
		}
	}

	public static String getKernelVersion() {
		return System.getProperty("os.version", "");
	}

	public static void clearUncaughtFlag(App app) {
		SharedPreferences.Editor editor = app.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean("unchaughtExceptionDetected", false);
		editor.commit();
	}

	public static Object getListenerLock(App app) {
		return app.listenerLock;
	}

	public static void setP2pListener(App app, P2pProvider.ConnectionState state) {
		app.p2pListener = state;
	}

	public P2pProvider.ConnectionState getP2pListener() {
		synchronized (listenerLock) {
			return p2pListener;
		}
	}

	/**
	 * The single P2P provider, created on the first call with create set; the native library is
	 * loaded before.
	 */
	public synchronized P2pProvider getP2pProvider(boolean create) {
		if (p2pProvider == null && create) {
			System.loadLibrary("rdpjni");
			P2pProvider provider = new P2pProvider();
			synchronized (provider.listeners) {
				provider.listeners.add(new PacketStringWriter(this));
			}
			p2pProvider = provider;
		}
		return p2pProvider;
	}

	public XmppAddress getXmppServerConfig() {
		String address = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_xmpp_server_address_key", "");
		try {
			return new XmppAddress(address);
		} catch (RdplibException e) {
			throw new RuntimeException(e);
		}
	}

	public String getStoredUsername() {
		String[] user = new String[1];
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper dw = databaseHelper.openDatabase();
			try {
				readConnectParams(dw.database, user, null);
			} finally {
				dw.close();
			}
		}
		return user[0];
	}

	/**
	 * Reads the EzConnect user name and password; a null holder is skipped, and a missing row
	 * leaves the holders as they are.
	 */
	public static void readConnectParams(SQLiteDatabase db, String[] userOut, String[] passwordOut) {
		Cursor cursor = db.query("ez_connect_parameters", new String[] { "username", "password" }, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				if (userOut != null)
					userOut[0] = cursor.getString(0);
				if (passwordOut != null)
					passwordOut[0] = cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
	}

	public static void saveConnectParams(DatabaseHelper.DatabaseWrapper dw, String user, String password) {
		dw.delete("ez_connect_parameters", null);
		ContentValues values = new ContentValues();
		values.put("username", user);
		values.put("password", password);
		dw.insert("ez_connect_parameters", values);
	}

	/**
	 * Converts list preferences that an older version stored as integers into the strings read
	 * now.
	 */
	public void migrateLegacyPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String, ?> all = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		boolean changed = false;
		for (String key : STRING_INT_PREFS) {
			Object value = all.get(key);
			if (value instanceof Integer) {
				editor.putString(key, value.toString());
				changed = true;
			}
		}
		if (changed)
			editor.commit();
	}

	// ---------------------------------------------------------------- master password

	/**
	 * The stored verification entry, or null when no master password is set.
	 */
	public String readVerificationPhrase() {
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper dw = databaseHelper.openDatabase();
			try {
				Cursor cursor = dw.database.query("master_password", new String[] { "encrypted_password_verification_phrase" }, null, null, null, null, null);
				try {
					return cursor.moveToFirst() ? cursor.getString(0) : null;
				} finally {
					cursor.close();
				}
			} finally {
				dw.close();
			}
		}
	}

	public String getVerificationPhrase() {
		return readVerificationPhrase();
	}

	public String getMasterPassword() {
		return readVerificationPhrase();
	}

	/**
	 * True while the master key is at hand, so no password prompt is needed. With an "ask again
	 * after" period set (minutes), the key is dropped once that time has passed since the password
	 * was entered.
	 */
	public boolean isSessionValid() {
		if (masterKey == null)
			return false;
		int minutes = AppUtils.getIntPref(PreferenceManager.getDefaultSharedPreferences(this), ASK_AGAIN_PERIOD_KEY, 0);
		if (minutes > 0 && System.currentTimeMillis() - lastAuthTime > minutes * 60000L) {
			masterKey = null;
			return false;
		}
		return true;
	}

	public boolean isMasterPasswordEntered() {
		return isSessionValid();
	}

	/**
	 * Derives the key from the password and the stored salt and checks it against the stored
	 * phrase. On success the key becomes the master key.
	 */
	public boolean verifyPassword(String password) throws GeneralSecurityException, IOException {
		String entry = readVerificationPhrase();
		if (entry == null)
			return false;
		int colon = entry.indexOf(':');
		if (colon < 0)
			throw new IOException("Malformed verification phrase");
		SecretKey key = deriveKey(password, decodeBase64(entry.substring(0, colon)));
		String phrase;
		try {
			phrase = decrypt(entry.substring(colon + 1), key);
		} catch (BadPaddingException e) {
			return false;
		}
		if (!VERIFICATION_TEXT.equals(phrase))
			return false;
		masterKey = key;
		lastAuthTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Sets a master password where none was set: stores the phrase and encrypts every stored
	 * password.
	 */
	public void setMasterPassword(String password) throws GeneralSecurityException, UnsupportedEncodingException {
		masterKey = storeNewKey(password);
		lastAuthTime = System.currentTimeMillis();
		applyMasterKey(null);
	}

	/**
	 * Replaces the master password: stores a new phrase and re-encrypts every stored password
	 * with the new key.
	 */
	public void changeMasterPassword(String password) throws GeneralSecurityException, UnsupportedEncodingException {
		SecretKey old = masterKey;
		String oldEntry = readVerificationPhrase();
		masterKey = storeNewKey(password);
		lastAuthTime = System.currentTimeMillis();
		try {
			applyMasterKey(old);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			masterKey = old;
			restoreVerificationPhrase(oldEntry);
			throw e;
		}
	}

	private void restoreVerificationPhrase(String entry) {
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper dw = databaseHelper.openDatabase();
			try {
				dw.database.delete("master_password", null, null);
				if (entry != null) {
					ContentValues values = new ContentValues();
					values.put("encrypted_password_verification_phrase", entry);
					dw.insert("master_password", values);
				}
			} finally {
				dw.close();
			}
		}
	}

	/**
	 * Re-encrypts every stored password from oldKey (null: clear text) to masterKey (null: clear
	 * text). With no master key the verification phrase is removed, which disables the master
	 * password.
	 */
	public void applyMasterKey(SecretKey oldKey) throws GeneralSecurityException, UnsupportedEncodingException {
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper dw = databaseHelper.openDatabase();
			SQLiteDatabase db = dw.database;
			db.beginTransaction();
			try {
				reencryptColumn(db, "servers", oldKey);
				reencryptColumn(db, "gateways", oldKey);
				String[] user = new String[1];
				String[] password = new String[1];
				readConnectParams(db, user, password);
				if (password[0] != null) {
					ContentValues values = new ContentValues();
					values.put("password", recode(password[0], oldKey));
					db.update("ez_connect_parameters", values, null, null);
				}
				if (masterKey == null)
					db.delete("master_password", null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dw.close();
			}
		}
		new ActivityStateSaver(this).save();
	}

	private void reencryptColumn(SQLiteDatabase db, String table, SecretKey oldKey) throws GeneralSecurityException, UnsupportedEncodingException {
		Cursor cursor = db.query(table, new String[] { "_id", "password" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String stored = cursor.getString(1);
				if (stored == null || stored.length() == 0)
					continue;
				ContentValues values = new ContentValues();
				values.put("password", recode(stored, oldKey));
				db.update(table, values, "_id=?", new String[] { Long.toString(cursor.getLong(0)) });
			}
		} finally {
			cursor.close();
		}
	}

	private String recode(String stored, SecretKey oldKey) throws GeneralSecurityException, UnsupportedEncodingException {
		if (stored.length() == 0)
			return stored;
		String plain;
		try {
			plain = oldKey == null ? stored : decrypt(stored, oldKey);
			return masterKey == null ? plain : encrypt(plain, masterKey);
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * Makes a new salt and key, and writes the verification entry in place of the old one.
	 */
	private SecretKey storeNewKey(String password) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		SecretKey key = deriveKey(password, salt);
		String entry;
		try {
			entry = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + encrypt(VERIFICATION_TEXT, key);
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			DatabaseHelper.DatabaseWrapper dw = databaseHelper.openDatabase();
			try {
				dw.database.delete("master_password", null, null);
				ContentValues values = new ContentValues();
				values.put("encrypted_password_verification_phrase", entry);
				dw.insert("master_password", values);
			} finally {
				dw.close();
			}
		}
		return key;
	}

	static SecretKey deriveKey(String password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] raw = factory.generateSecret(spec).getEncoded();
		return new SecretKeySpec(raw, "AES");
	}

	/**
	 * Encrypts text with AES/CBC under key; the result is Base64 of a random IV followed by the
	 * cipher text.
	 */
	public String encrypt(String text, SecretKey key) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_BYTES];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Reverses encrypt. A text that is no Base64 or too short throws IOException; a wrong key
	 * throws BadPaddingException.
	 */
	public static String decrypt(String text, SecretKey key) throws IOException, GeneralSecurityException {
		byte[] data = decodeBase64(text);
		if (data.length < IV_BYTES + 16)
			throw new IOException("Encrypted text too short");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_BYTES));
		byte[] plain = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
		return new String(plain, "UTF-8");
	}

	private static byte[] decodeBase64(String text) throws IOException {
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
