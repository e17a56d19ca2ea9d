package com.fenreto.android.rdpclient;

import android.view.View;

/**
 * The base class for all fields of the gateway settings
 */
abstract public class GatewayParameter {
	/**
	 * Its message is shown to the user as the error text.
	 */
	public static class ValidationFailed extends Exception {
		public ValidationFailed(String error) { super(error); }
	}

    /*
     * The activity this parameter has been bound to
     */
    GatewayParametersActivity activity;

    /*
     * Set once the parameter has been bound to its views
     */
    boolean enabled = false;

    /*
     * Binds the parameter to the views below the given root
     */
    public abstract void bind(GatewayParametersActivity activity, View root);

	/*
	 * called whenever the user clicks on the "save" action
	 */
	public void validate(GatewayParametersActivity activity) throws ValidationFailed { }

    /*
     * called whenever the user clicks on the "save" action
     */
    public abstract void save(GatewayParametersActivity activity);
}
