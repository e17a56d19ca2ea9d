/*
 * Stores the inherited key store and hostname exception map as single-row blobs in the data column
 * of two SQLite tables, ssl_certificates and host_exceptions. The key store is written with
 * KeyStore.store under an empty password, and the map with Java object serialization. putBlob and
 * getBlob do the database work. Writes and reset run inside a transaction while holding the
 * DatabaseHelper.EMPTY_ARRAY lock, and they save the helper's cipher when one exists.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenreto.rdplib.CertificateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

/** Certificate manager that stores its data in an SQLite database. */
public final class DatabaseCertificateManager extends CertificateManager {
    private final DatabaseHelper database;

	public DatabaseCertificateManager(Activity activity) {
        database = new DatabaseHelper(activity, "main", new ActivityStateSaver(activity));
	}

    @SuppressWarnings("resource")
    @Override
    public void loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// With no stored row, bis stays null and KeyStore.load(null, ...) creates an empty key
		// store of the default type.
		final byte[] ks = getBlob("ssl_certificates", "data");
		ByteArrayInputStream bis = null;
		if (ks != null) {
		    bis = new ByteArrayInputStream(ks);
		}
		keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(bis, "".toCharArray());
	}

    @Override
    public void saveKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole key store is serialized each time, and putBlob replaces the stored row with
        // it.
        keyStore.store(bos,"".toCharArray());
        putBlob("ssl_certificates", "data", bos.toByteArray());
	}
	
    @Override
	public void reset() {
        // Empties both tables in one transaction; if more than one row is deleted from either
        // table, it throws before setTransactionSuccessful, so endTransaction rolls back both
        // deletes.
        synchronized (DatabaseHelper.EMPTY_ARRAY) {
            DatabaseHelper.DatabaseWrapper database = this.database.openDatabase();
            try {
                database.database.beginTransaction();
                int del = database.delete("ssl_certificates", "1");
                if (del > 1)
                    throw new RuntimeException();  // sanity check
                del = database.delete("host_exceptions", "1");
                if (del > 1)
                    throw new RuntimeException();  // sanity check
                database.database.setTransactionSuccessful();
                // The cipher is saved after the transaction is marked successful but before
                // endTransaction commits it.
                if (DatabaseHelper.getCipher(database.helper) != null) {
                    DatabaseHelper.getCipher(database.helper).save();
                }
            }
            finally {
                database.database.endTransaction();
                database.database.close();
            }
        }
	}
	
    @Override
    public void loadHostnameExceptions() throws IOException, ClassNotFoundException {
        // No stored row gives an empty map; otherwise the blob must deserialize to a HashMap, or
        // the cast throws ClassCastException.
        final byte[] ks = getBlob("host_exceptions", "data");
		if (ks != null) {
		    ByteArrayInputStream bis = new ByteArrayInputStream(ks);
		    ObjectInputStream ois = new ObjectInputStream(bis);
		    hostnameExceptions = (HashMap) ois.readObject();
		} else {
			hostnameExceptions = new HashMap<>();
		}
	}
	
    @Override
    public void saveHostnameExceptions() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(hostnameExceptions);
        oos.flush();
        putBlob("host_exceptions", "data", bos.toByteArray());
	}

    /**
     * Replaces the table contents with one row holding blob: it deletes every row, throws if more
     * than one was deleted, and inserts the new row, throwing if insert returns -1. Any throw
     * skips setTransactionSuccessful, so the old row survives the rollback.
     */
    private void putBlob(String table, String column, byte[] blob) {
        synchronized (DatabaseHelper.EMPTY_ARRAY) {
            DatabaseHelper.DatabaseWrapper database = this.database.openDatabase();
            try {
                database.database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(column, blob);
                int del = database.delete(table, "1");
                if (del > 1)
                    throw new RuntimeException();  // sanity check
                long id = database.insert(table, values);
                if (-1 == id)
                    throw new RuntimeException();
                database.database.setTransactionSuccessful();
                if (DatabaseHelper.getCipher(database.helper) != null) {
                    DatabaseHelper.getCipher(database.helper).save();
                }
            }
            finally {
                database.database.endTransaction();
                database.database.close();
            }
        }
    }

    /**
     * Reads the column without taking the EMPTY_ARRAY lock; returns null for an empty table,
     * throws on more than one row, and closes the cursor and the database in finally.
     */
    private byte[] getBlob(String table, String column) {
        SQLiteDatabase database = this.database.getReadableDatabase();
        byte[] blob = null;
        Cursor cursor = null;
        try {
            cursor = database.query(table, new String[] { column }, null, null, null, null, null);
            final int rowCount = cursor.getCount();
            if (rowCount > 0) {
                if (cursor.getCount() > 1)
                    throw new RuntimeException();  // sanity check
                cursor.moveToFirst();
                blob = cursor.getBlob(0);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            database.close();
        }
        return blob;
    }
}
