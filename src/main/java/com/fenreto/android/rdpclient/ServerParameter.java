package com.fenreto.android.rdpclient;

import android.view.View;

public abstract class ServerParameter {
	public int id;
	public boolean changed = false;
	public ServerParametersActivity activity;
	
	
	/**
	 * Does nothing here and leaves the activity field unset.
	 */
	public void attachActivity(ServerParametersActivity activity)
	{
		
	}
	
	public abstract void bind(ServerParametersActivity activity);
	public abstract void bindView(ServerParametersActivity activity, View view);
	
	public static class ValidationFailed extends Exception
	{
		public ValidationFailed(String message)
		{
			super(message);
		}
		
	}

}
