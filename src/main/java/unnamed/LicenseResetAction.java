/*
 * On confirmation, deletes every stored license, marks the hardware id invalid and saves the
 * activity state. It also carries a static decoder for a one- or two-byte length.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.android.rdpclient.SimpleDialogPreference;

public final class LicenseResetAction implements SimpleDialogPreference.OnConfirmListener {
	public LicenseResetAction() {
	}

	/**
	 * onConfirm uses owner, and only this constructor sets it.
	 */
	LicenseResetAction(SettingsFragment owner) {
		this.owner = owner;
	}
	
	private SettingsFragment owner;

	public static int readBerLength(ReceivingBuffer bb, int offset, int[] result) {
	      // Bit 0x80 says a second byte follows and is checked before masking. Bit 0x40
	      // sign-extends the low six bits, so 0x7f gives -1; without it they stay as 0..63.
	      result[0] = bb.buffer.get(offset) & 0xff;
	      offset++;
	      boolean haveLengthOctets = 0 != (0x80 & result[0]);
	      
	      if (0 != (0x40 & result[0])){
	    	  result[0] = result[0] | 0xffffffc0;
	      }
	      else{
	    	  result[0] = result[0] & 0x3f;
	      }

	      if (haveLengthOctets) {
	            // Example: bytes 0x81 0x02 give (1 << 8) + 2 = 258 and move offset by two.
	            result[0] <<= 8;
	            result[0] += bb.buffer.get(offset) & 0xff;
	            offset++;
	      }

	      
	      return offset;
	}

	@Override
	public final void onConfirm() {
		LicenseStore licenseStore = new LicenseStore (owner.getActivity());
		// remove all stored licenses in one transaction
		synchronized (DatabaseHelper.EMPTY_ARRAY) {
			// The lock on DatabaseHelper.EMPTY_ARRAY serializes this with other users of that
			// lock. The where clause "1" matches all rows, and the cipher is saved only after the
			// delete is marked successful.
			DatabaseHelper.DatabaseWrapper writer = licenseStore.dbHelper.openDatabase();
			try {
				writer.database.beginTransaction();
				writer.delete("licenses", "1");
				writer.database.setTransactionSuccessful();
				if (DatabaseHelper.getCipher(licenseStore.dbHelper) != null) {
					DatabaseHelper.getCipher(licenseStore.dbHelper).save();
				}
			} finally {
				// Runs even if the delete throws, so the transaction always ends and the database
				// is closed.
				writer.database.endTransaction();
				writer.database.close();
			}
		}
		SharedPreferences settings = owner.getActivity().getSharedPreferences(
				SessionActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hardwareIdValid", false);
		editor.commit();
		new ActivityStateSaver(owner.getActivity()).save();
	}
}
