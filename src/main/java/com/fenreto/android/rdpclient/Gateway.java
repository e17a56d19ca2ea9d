/*
 * Holds one remote-desktop gateway and maps it to and from the "gateways" table. A row id of -1
 * marks a gateway that has not been stored yet. save inserts or updates depending on that id. load
 * returns one gateway by id, and loadAll returns every row. copy and clone give an unsaved
 * duplicate.
 */
package com.fenreto.android.rdpclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DatabaseHelper;

public class Gateway implements Serializable {
    private static final long serialVersionUID = 1071483667580785085L;

    public long mRowId;
	public String mDescription;
	public String mAddress;
	public String mUserName;
	public String mPassword;
	public String mDomain;

    public Gateway() {
        this.mRowId = -1;
        // Empty strings rather than nulls keep getLabel's length checks from failing on a new
        // gateway.
        this.mDescription = this.mAddress = this.mUserName = this.mPassword = this.mDomain = "";
    }

    private Gateway(long rowId, String description, String address, String userName, String password, String domain) {
        this.mRowId = rowId;
        this.mDescription = description;
        this.mAddress = address;
        this.mUserName = userName;
        this.mPassword = password;
        this.mDomain = domain;
    }

    public static ArrayList<Gateway> loadAll(SQLiteDatabase database) {
    	ArrayList<Gateway> gateways = null;

		try {
			// The column order here must match the private constructor's parameter order, because
			// the loop reads cursor indexes 0 to 5 positionally.
			Cursor cursor = database.query("gateways", new String[]{"_id","description","address","userName","password","domain"}, null, null, null, null, null);

			int l = cursor.getCount();
            // The list is created only after the query succeeds. If the query throws SQLException,
            // the method returns null rather than an empty list.
            gateways = new ArrayList<Gateway>();

			if(l > 0) {
				cursor.moveToFirst();

				for(int i = 0; i < l; i++) {
                    gateways.add(new Gateway(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5)
                    ));
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch(SQLException ex) {
		}

        return gateways;
    }

    public final Gateway copy() {
        // mRowId is not copied and stays -1, so saving the copy inserts a new row instead of
        // overwriting the original.
        Gateway g = new Gateway();
        g.mDescription = this.mDescription;
        g.mAddress = this.mAddress;
        g.mUserName = this.mUserName;
        g.mPassword = this.mPassword;
        g.mDomain = this.mDomain;
        return g;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public final void save(DatabaseHelper.DatabaseWrapper databaseWrapper) {
        if(-1 == this.mRowId) {
            // insert's id becomes mRowId, and a later save takes the update branch. If insert
            // returns -1, the gateway stays unsaved.
            this.mRowId = databaseWrapper.insert("gateways", toContentValues());
            if(-1 == this.mRowId)
                return;
        } else
            databaseWrapper.update("gateways", toContentValues(), "_id=" + this.mRowId);
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("description", this.mDescription);
        values.put("address", this.mAddress);
        values.put("userName", this.mUserName);
        values.put("password", this.mPassword);
        values.put("domain", this.mDomain);

        return values;
    }

    static public Gateway load(SQLiteDatabase database, long rowId) {
        Cursor cursor = database.query("gateways", new String[]{"_id","description","address","userName","password","domain"}, "_id=" + rowId, null, null, null, null);
        int l = cursor.getCount();
        Gateway gw = null;

        if(l > 0) {
            // _id is expected to be unique, so a second matching row throws. No match returns
            // null.
            if(l > 1)
                throw new RuntimeException();

            cursor.moveToFirst();

            gw = new Gateway(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5)
            );
        }

        cursor.close();

        return gw;
    }

    public final String getLabel() {
        String name;

        // The description wins. Otherwise, user "admin" and address "gw1" give "admin@gw1", and an
        // empty user gives just "gw1".
        if(this.mDescription.length() > 0)
            name = this.mDescription;
        else
            if(this.mUserName.length() != 0)
                name = this.mUserName + "@" + this.mAddress;
            else
                name = this.mAddress;

        return name;
    }

    /**
     * Holds one list row's views so they can be found once and reused.
     */
    static final public class ViewHolder {
        public TextView  descriptionView;
        public TextView  addressView;
        public ImageView iconView;
    }
}
