/*
 * Backs up several shared-preference files and the "main" database to the platform backup service,
 * and restores them. A backup runs only when the user's cloud-backup preference is on. It first
 * copies the database to a temporary file and clears stored passwords there, so only the copy is
 * uploaded. A restore writes that copy back and then replaces "main" with it. A private static
 * lock serializes backup against restore. The DatabaseHelper.EMPTY_ARRAY monitor guards each copy
 * of the database file.
 */
package com.fenreto.android.rdpclient;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

import unnamed.AppUtils;
import unnamed.DatabaseHelper;

public class CloudBackupAgent extends BackupAgentHelper {
	private static final Object[] lock = new Object[]{};
	
	// A key to uniquely identify the set of backup data
	static final String FILES_BACKUP_KEY = "tmp_copy_main";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		final String preferencesBackupKey = this.getPackageName() + "_preferences";
		// getPackageName() + "_preferences" is the file name used by PreferenceManager's default
		// shared preferences, so the settings read in onBackup are themselves backed up.
		addHelper(preferencesBackupKey, new SharedPreferencesBackupHelper(this, preferencesBackupKey));
		addHelper("com.fenreto.androidrdpclient.preferences.application", new SharedPreferencesBackupHelper(this, "com.fenreto.androidrdpclient.preferences.application"));
		addHelper(SessionActivity.class.getSimpleName(), new SharedPreferencesBackupHelper(this, SessionActivity.class.getSimpleName()));
		addHelper("com.android.vending.licensing.ServerManagedPolicy", new SharedPreferencesBackupHelper(this, "com.android.vending.licensing.ServerManagedPolicy"));
		// FileBackupHelper paths are relative to the app's files directory, so "../databases/"
		// reaches the database directory where getDatabasePath puts the temporary copy.
		addHelper(FILES_BACKUP_KEY, new FileBackupHelper(this, "../databases/" + FILES_BACKUP_KEY));
	}

	@Override
	public void onBackup (ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		synchronized(lock) {
			SharedPreferences preferences =	PreferenceManager.getDefaultSharedPreferences(this);
			// When the preference is off, super.onBackup is never called and nothing is written
			// for this pass.
			if(preferences.getBoolean("pref_backup_to_cloud_key", false)) {
				File tempFile = getDatabasePath(FILES_BACKUP_KEY);
				
				try {
					File databaseFile = getDatabasePath("main");
					
					tempFile.delete();
					// The copy is recreated empty before copying, so a stale file left by an
					// earlier pass cannot be uploaded.
					tempFile.createNewFile();
					tempFile.deleteOnExit();
					
					// This is the same monitor GatewayParametersActivity holds while saving, so
					// the copy is not taken in the middle of a write.
					synchronized(DatabaseHelper.EMPTY_ARRAY) {
						AppUtils.copyFile(databaseFile, tempFile);
					}
					
					// This is given the temporary copy's name rather than "main", so the live
					// database keeps its passwords.
					DatabaseHelper.clearStoredPasswords(this, FILES_BACKUP_KEY);
					
					// This must follow the copy, because the FileBackupHelper registered in
					// onCreate reads the temporary file during this call.
					super.onBackup(oldState, data, newState);
				}
				finally {
					tempFile.delete();
				}
			}
		}
	}

	@Override
	public void onRestore (BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		synchronized(lock) {
			File tempFile = null;
			
			try {
				// The helpers restore the preferences first and write the database copy to its
				// temporary path.
				super.onRestore(data, appVersionCode, newState);
				
				tempFile = getDatabasePath(FILES_BACKUP_KEY);
				
				if(tempFile.exists()) {
					tempFile.deleteOnExit();
				} else {
					// If the restored set held no database file, this throws after the preferences
					// were already restored, and "main" is left untouched.
					throw new IOException("The database was not restored to a temporally location at " + tempFile.getPath());
				}
				
				File databaseFile = getDatabasePath("main");
				
				synchronized(DatabaseHelper.EMPTY_ARRAY) {
					databaseFile.delete();
					databaseFile.createNewFile();
					// "main" is replaced only while holding the shared database monitor, so no
					// save can interleave.
					AppUtils.copyFile(tempFile, databaseFile);
				}
			}
			finally {
				if(tempFile != null)
					tempFile.delete();
			}
		}
	}
}
