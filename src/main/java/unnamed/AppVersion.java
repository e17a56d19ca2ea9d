package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.fenreto.android.rdpclient.R;

/**
 * 
 * Version information for this app.
 *
 */
public final class AppVersion {

	public AppVersion(int major, int minor, int patch) {
		super();
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public int major;
	public int minor;
	public int patch;

	public AppVersion() {
		super();
	}

	/**
	 * Shows the about box in a dialog.
	 */
	public static void showAboutDialog(Activity activity) {
		final String APP_NAME = activity.getString(R.string.app_name_long);
		WebView view = new WebView(activity);
		String appName = "<p><a href=\"http://www.vendor.example/remote-desktop-client-for-android/\">"
				+ APP_NAME + "</a></p>";
		// Indicate which edition this application is.
		String edition = activity
				.getString(R.string.literal_full_edtion_for_google_play);
		// The version text fills the version_fmt resource with the package metadata that AppUtils
		// reads through the activity as a ContextWrapper.
		String appVersion = String.format(activity
				.getString(R.string.version_fmt).toString(), AppUtils
				.getPackageMetadata((ContextWrapper) activity));
		String changeLogUrl = "http://www.vendor.example/remote-desktop-client-download/#version-history";
		String versionHtml = "<p><a href=\"" + changeLogUrl + "\">"
				+ appVersion + "</a></p>";
		// This href is relative, so it resolves against the base URL given at loadDataWithBaseURL
		// and opens a bundled asset file.
		String eulaUrl = "eula.html";
		String eulaHtml = "<p><a href=\""
				+ eulaUrl
				+ "\">"
				+ activity.getString(R.string.literal_end_user_license_agreement)
				+ "</a></p>";
		String thirdPartyLicenseUrl = "third_party_licenses.txt";
		String notices = "<p><a href=\""
				+ thirdPartyLicenseUrl
				+ "\">"
				+ activity
				.getString(R.string.literal_third_party_license_notices)
				+ "</a></p>";
		String copyright = "<p>"
				+ activity.getString(R.string.literal_about_box_copyright)
				+ "</p>";
		String html = appName + "<p>" + edition + "</p>" + versionHtml + eulaHtml
				+ notices + copyright;
		view.loadDataWithBaseURL("file:///android_asset/html/", html,
				"text/html", "utf-8", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog can be cancelled, and its single OK button closes it through
		// DismissClickListener.
		builder.setView(view).setCancelable(true)
				.setPositiveButton(R.string.ok_action, new DismissClickListener())
				.show();
	}

}
