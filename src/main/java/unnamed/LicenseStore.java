/*
 * Reads stored license blobs from the licenses table of the main database. getLicense selects rows
 * matching version, company name and product id. It returns the license_info blob of the first
 * row, in cursor order, whose scope equals any entry of scopes. The result is null when no row
 * matches, no scope matches or the query throws SQLException.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class LicenseStore {
   public final DatabaseHelper dbHelper;

   public LicenseStore(Context context) {
      this.dbHelper = new DatabaseHelper(context, "main", new ActivityStateSaver(context));
   }

   public final byte[] getLicense(String[] scopes, int version, String companyName, String productId) {
      SQLiteDatabase db = this.dbHelper.getReadableDatabase();
      Cursor cur = null;
      int rowCount;
      int scopeCount;
      
      try {
         // String.valueOf turns a null name or id into the text "null", and the query then matches
         // that text.
         cur = db.query("licenses", new String[]{"scope","version","company_name","product_id","license_info"}, "version=? AND company_name=? AND product_id=?", new String[]{String.valueOf(version), String.valueOf(companyName), String.valueOf(productId)}, null, null, null);
         if((rowCount = cur.getCount()) <= 0) {
            return null;
         }

         byte[] blob;
         String scope;
         for(cur.moveToFirst(), scopeCount = 0; scopeCount < rowCount; ++scopeCount, cur.moveToNext()) {
            scope = cur.getString(0);

            for(int i = 0; i < scopes.length; ++i) {
               if(scope.equals(scopes[i])) {
                  blob = cur.getBlob(4);
                  return blob;
               }
            }
         }
      } catch (SQLException err) {
         return null;
      } finally {
         // Runs on every exit, including the returns inside the loop, so the cursor and the
         // database are closed after each call.
         if (cur != null) {
            cur.close();
         }
         db.close();
      }
      return null;
   }
}
