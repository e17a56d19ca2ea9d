package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
	private static int serverCount(App app) {
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		int count = Server.loadAll(dw.database, null, null).size();
		dw.close();
		return count;
	}

	@Test
	public void restoreBringsBackTheBackedUpDatabase() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App app = (App) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).edit().putBoolean("licenseAccepted", true).commit();
		RdpDirectServer server = new RdpDirectServer();
		server.mHost = "host.example.test";
		DatabaseHelper.DatabaseWrapper dw = app.databaseHelper.openDatabase();
		server.save(dw);
		dw.close();
		app.backupManager.createBackup();
		// in the app's own folder, out of other apps' reach
		assertTrue(new File(app.getExternalFilesDir(null), "fenreto/rdpclient/appdatabackup").exists());

		dw = app.databaseHelper.openDatabase();
		dw.delete("servers", null);
		dw.close();
		assertEquals(0, serverCount(app));

		app.backupManager.restoreBackup();
		assertEquals(1, serverCount(app));
	}
}
