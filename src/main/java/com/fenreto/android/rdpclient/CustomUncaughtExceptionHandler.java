/*
 * Wraps the previous default uncaught-exception handler: it first sets a boolean flag in the app's
 * private preferences file, then passes the thread and exception on unchanged.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{
	final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	final Context mContext;
	
	public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler, Context application){
		mDefaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
		mContext = application;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			SharedPreferences preferences = mContext.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean("unchaughtExceptionDetected", true);
			// commit writes synchronously, so the flag is stored before the process goes down.
			preferencesEditor.commit();
		}
		finally{
			// Runs even if writing the flag throws, so the wrapped handler always sees the
			// exception.
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
}
