package unnamed;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupManager {

	private static final Object[] lock = new Object[0];

	private final App app;
	private final File sharedPrefsDir;
	final File backupDir;

	private final byte manifestType = 1;
	private final byte databaseType = 2;
	private final byte fileType = 3;

	public BackupManager(App app) {
		this.app = app;

		sharedPrefsDir = new File(app.getFilesDir(), "/../shared_prefs/");
		sharedPrefsDir.getPath();

		// the app's own folder on the external storage, which other apps cannot read
		backupDir = new File(app.getExternalFilesDir(null), "fenreto/rdpclient/");
		backupDir.getPath();
	}

	public final void createBackup() throws IOException {

		synchronized (lock) {
			String state = Environment.getExternalStorageState();
			boolean isStorageAvailable = Environment.MEDIA_MOUNTED
					.equals(state);
			if (!isStorageAvailable) {
				throw new IOException(
						app.getString(R.string.external_storage_not_available_error_message));
			}
			backupDir.mkdirs();

			File backupFile = new File(backupDir, "appdatabackup");
			// delete previous backup
			if (backupFile.exists()) {
				backupFile.delete();
			}

			ZipOutputStream zipOutputStream = null;
			try {
				zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
						new FileOutputStream(backupFile)));

				ZipEntry manifestEntry = new ZipEntry("manifest");
				manifestEntry.setExtra(new byte[] { manifestType });
				zipOutputStream.putNextEntry(manifestEntry);
				try {
					JSONObject json = new JSONObject();
					json.put("version", 1);

					zipOutputStream.write(json.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					throw new IOException(AppUtils.stackTraceToString(e));
				} finally {
					zipOutputStream.closeEntry();
				}

				File db = app.getDatabasePath("main");
				synchronized (DatabaseHelper.EMPTY_ARRAY) {
					addFileToZip(zipOutputStream, databaseType, db);
				}

				for (String fileName : sharedPrefsDir.list()) {
					File f = new File(sharedPrefsDir, fileName);
					if (f.isFile()) {
						addFileToZip(zipOutputStream, fileType, f);
					}
				}

			} finally {
				if (null != zipOutputStream) {
					zipOutputStream.close();
				}
			}
		}
	}

	public final void restoreBackup() throws IOException {
		synchronized (lock) {
			String state = Environment.getExternalStorageState();
			boolean isStorageAvailable = (Environment.MEDIA_MOUNTED
					.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
					.equals(state));
			if (!isStorageAvailable) {
				throw new IOException(
						app.getString(R.string.external_storage_not_available_error_message));
			}

			File backupFile = new File(backupDir, "appdatabackup");
			if (!backupFile.exists()) {
				throw new IOException(
						app.getString(R.string.no_previous_backup_founf_error_message_fmt,
								backupFile.getPath()));
			}

			ZipFile zipFile = new ZipFile(backupFile);
			try {

			boolean hasManifest = false;
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = e.nextElement();
				if (zipEntry.getExtra()[0] == manifestType) {
					hasManifest = true;

					InputStream is = zipFile.getInputStream(zipEntry);
					try {
						BufferedReader buffReader = new BufferedReader(
								new InputStreamReader(is));
						StringBuilder content = new StringBuilder();
						String line = null;
						while ((line = buffReader.readLine()) != null) {
							content.append(line + "\n");
						}
						buffReader.close();

						try {
							JSONObject json = new JSONObject(
									content.toString());
							int version = json.getInt("version");
							if (version > 1) {
								throw new IOException(
										app.getString(R.string.wrong_version_backup_flile_error_message_fmt,
												version));
							}
						} catch (JSONException ex) {
							throw new IOException(
									AppUtils.stackTraceToString(ex));
						}

					} finally {
						is.close();
					}

					break;
				}
			}
			if (!hasManifest) {
				throw new IOException(
						app.getString(R.string.backup_data_has_no_manifest_error_message));
			}

			e = (Enumeration<ZipEntry>) zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = e.nextElement();

				zipEntry.getName();
				zipEntry.getExtra();

				switch (zipEntry.getExtra()[0]) {
				case databaseType:
					InputStream is = zipFile.getInputStream(zipEntry);
					try {
						File db = app.getDatabasePath(zipEntry.getName());
						File dbDir = app.getDatabasePath("main").getParentFile();
						if (isWithin(dbDir, db)) {
							synchronized (DatabaseHelper.EMPTY_ARRAY) {
								AppUtils.writeStreamToFile(is, db);
								db.setLastModified(zipEntry.getTime());
							}
						}
					} finally {
						is.close();
					}
					break;
				case fileType:
					is = zipFile.getInputStream(zipEntry);
					try {
						File f = new File(sharedPrefsDir, zipEntry.getName());
						if (isWithin(sharedPrefsDir, f)) {
							AppUtils.writeStreamToFile(is, f);
							f.setLastModified(zipEntry.getTime());
						}
					} finally {
						is.close();
					}
					break;
				}

			}

			} finally {
				zipFile.close();
			}

			new ActivityStateSaver(app).save();
		}

		App a = App.getApp((ContextWrapper) app);
		a.migrateLegacyPrefs();

		P2pProvider p2pProvider = a.getP2pProvider(false);
		if (null != p2pProvider) {
			p2pProvider.disconnect(p2pProvider.handle);
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(a);
		if (preferences.getBoolean("pref_enable_ez_connect_key", false)) {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(a)
					.edit();
			ed.putBoolean("pref_enable_ez_connect_key", false);
			ed.commit();
		}
	}

	private static boolean isWithin(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	private static void addFileToZip(ZipOutputStream zos, byte fileTypeCode,
			File file) throws IOException {
		ZipEntry ze = new ZipEntry(file.getName());
		file.getPath();
		ze.setExtra(new byte[] { fileTypeCode });
		ze.setTime(file.lastModified());
		zos.putNextEntry(ze);
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		zos.closeEntry();
	}
}
