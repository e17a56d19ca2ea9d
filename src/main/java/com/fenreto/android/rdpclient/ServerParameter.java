/*
 * Base for one editable setting on a ServerParametersActivity screen: subclasses bind its views
 * and save it, and may override validate to throw ValidationFailed with a message.
 */
package com.fenreto.android.rdpclient;

import android.view.View;

public abstract class ServerParameter {
	public int id;
	public boolean changed = false;
	public ServerParametersActivity activity;
	public int tabIndex;
	public boolean initialized = false;
	
	
	/**
	 * Does nothing by default; a subclass may override it.
	 */
	public void attachActivity(ServerParametersActivity activity)
	{
		
	}
	
	public abstract void save(ServerParametersActivity activity);
	public abstract void bindViews(ServerParametersActivity activity, View view);

	/**
	 * Checks the entered value before anything is saved; accepts everything here.
	 */
	public void validate(ServerParametersActivity activity) throws ValidationFailed
	{
	}
	
	public static class ValidationFailed extends Exception
	{
		public ValidationFailed(String message)
		{
			super(message);
		}
		
	}

}
