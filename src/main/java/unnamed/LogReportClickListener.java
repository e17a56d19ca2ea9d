/*
 * When its dialog button is pressed, this listener fills the Intent it was given with extras for a
 * log-collection activity and starts it. The extras are a SENDTO mail action and recipient, a
 * device-information text, a subject, the log format and logcat filter specs. The flag is cleared
 * before anything else.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;

public final class LogReportClickListener
  implements DialogInterface.OnClickListener
{
  private App app;
  private Intent intent;

  LogReportClickListener(App app, Intent intent)
  {
    this.app = app;
    this.intent = intent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // This runs before the Intent is built and started, so the flag is cleared even if
    // startActivity later fails.
    App.clearUncaughtFlag(this.app);
    this.intent.addFlags(268435456);
    this.intent.putExtra("com.fenreto.logcollector.intent.extra.SEND_INTENT_ACTION", "android.intent.action.SENDTO");
    this.intent.putExtra("com.fenreto.logcollector.intent.extra.DATA", Uri.parse("mailto:support@vendor.example"));
    // The six arguments fill device_info_fmt in order: package metadata, package name, model, OS
    // release, kernel version and build display id.
    this.intent.putExtra("com.fenreto.logcollector.intent.extra.ADDITIONAL_INFO", this.app.getString(R.string.device_info_fmt, new Object[] { AppUtils.getPackageMetadata(this.app), this.app.getPackageName(), Build.MODEL, Build.VERSION.RELEASE, App.getKernelVersion(), Build.DISPLAY }));


    this.intent.putExtra("android.intent.extra.SUBJECT", this.app.getString(R.string.log_collector_report_subject));

    this.intent.putExtra("com.fenreto.logcollector.intent.extra.FORMAT", "time");

    // In logcat syntax, runtime errors and the client's own tag at verbose are kept, and "*:S"
    // silences every other tag.
    String[] filterSpecs = { "AndroidRuntime:E", "FenretoRDPClient:V", "*:S" };
    this.intent.putExtra("com.fenreto.logcollector.intent.extra.FILTER_SPECS", filterSpecs);

    this.app.startActivity(this.intent);
  }
}
