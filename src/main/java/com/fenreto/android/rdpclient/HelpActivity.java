package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the assets.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/html/help.html");
	}
}
