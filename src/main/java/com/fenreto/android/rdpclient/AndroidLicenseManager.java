/*
 * Stores license blobs in a SQLite table reached through DatabaseHelper, one row per scope,
 * version, company name and product id. saveLicense writes a row with replace. loadLicense selects
 * the rows that match version, company and product, then returns the blob of the first row whose
 * scope is among the requested scopes. Each method opens a database from the helper and closes it
 * before returning.
 */
package com.fenreto.android.rdpclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenreto.rdplib.licensing.LicenseManagerInterface;

import junit.framework.Assert;

public class AndroidLicenseManager implements LicenseManagerInterface {
    private final DatabaseHelper mDbHelper;
    
    public static final String TABLE_LICENSES = "licenses";
    public static final String FIELD_SCOPE = "scope";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_COMPANY_NAME = "company_name";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_LICENSE_INFO = "license_info";

    
    AndroidLicenseManager(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }
    
    @Override
    public byte[] loadLicense(String[] licenseScopes, int version, String companyName, String productId) {
    
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String where;
            where = FIELD_VERSION + "=?" + " AND " +
                    FIELD_COMPANY_NAME + "=?" + " AND " + 
                    FIELD_PRODUCT_ID + "=?";
            // All three values are bound as text. String.valueOf turns a null company name or
            // product id into the text "null", not SQL NULL.
            String[] whereArgs = new String[] {
                    String.valueOf(version),
                    String.valueOf(companyName),
                    String.valueOf(productId)
            };

            // The order of the projection fixes scope at column 0 and license_info at column 4,
            // the indexes read below.
            cursor = db.query(TABLE_LICENSES,        // FROM table
                              new String[] {         // SELECT columns
                                  FIELD_SCOPE,
                                  FIELD_VERSION,
                                  FIELD_COMPANY_NAME,
                                  FIELD_PRODUCT_ID,
                                  FIELD_LICENSE_INFO
                              },
                              where,                 // WHERE
                              whereArgs,             // selectionArgs (replace the "?" in the WHERE statement)
                              null,                  // GROUP BY
                              null,                  // HAVING
                              null);                 // ORDER BY
            
            // An empty result falls through to return null after finally has closed the cursor and
            // the database.
            int count = cursor.getCount();
            
            // Extract the first matching license info for a scope that the server demands.
            if (count > 0) {
                cursor.moveToFirst();  
            
                // Rows are checked in cursor order, and scopes in the caller's order; the first
                // row whose scope equals any requested scope wins. For example, rows with scopes A
                // then B and a request of {B, A} return A's blob.
                for (int i = 0; i < count; ++i) {
                    String scope = cursor.getString(0);
                    for (String serverScope : licenseScopes) {
                        if (scope.equals(serverScope)) {
                            // Found a matching license info.
                            return cursor.getBlob(4);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            
        } catch (SQLException e) {
            // A query error is logged and gives null, the same as no match.
            Log.e("ExampleRDPClient", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor and database are closed on every path, including a found blob, because
            // finally runs before the return completes.
            db.close();
        }
        return null;
    }

    @Override
    public void saveLicense(String scope, int version, String companyName, String productId, byte[] licenseInfo) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_SCOPE, scope);
            values.put(FIELD_VERSION, version);
            values.put(FIELD_COMPANY_NAME, companyName);
            values.put(FIELD_PRODUCT_ID, productId);
            values.put(FIELD_LICENSE_INFO, licenseInfo);
            // replace deletes any row that conflicts with a uniqueness constraint and then
            // inserts. Which columns conflict depends on the table schema in DatabaseHelper.
            long newRowId = db.replace(TABLE_LICENSES, null, values);
            // replace() returns -1 on error.
            Assert.assertTrue(-1 != newRowId);
        } finally {
            db.close();
        }
    }

}
