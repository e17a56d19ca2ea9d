package com.fenreto.android.rdpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.webkit.WebView;

import unnamed.AppUtils;

public class AboutScreen {
        
    public static void show(final Context context) {
        final String appName = context.getString(R.string.app_name_long);
        final String appWebPageUrl = context.getString(R.string.app_webpage_url);
        
        WebView webView = new WebView(context);
        // The version line fills the version_fmt string resource with what
        // AppUtils.getPackageMetadata returns. The cast means the caller must pass a
        // ContextWrapper, such as an Activity, or a ClassCastException is thrown.
        final String htmlData = "<p><a    href=\"" + appWebPageUrl + "\">" + appName + "</a></p>" +
                                String.format(context.getString(R.string.version_fmt).toString(), AppUtils.getPackageMetadata((ContextWrapper) context)) +
                                "<p></p><p>Copyright &copy; 2009 Example Software, Inc. All rights reserved.</p>";
        webView.loadData(htmlData, "text/html", "utf-8");
                    
        new AlertDialog.Builder(context)
            .setView(webView)
            .setCancelable(true)
            .setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
            .show();        
    }
       
}
