/*
 * Checked exception that carries only an integer error code, held in the public final field
 * mErrorCode.
 */
package com.fenreto.rpc;

public class RpcFaultException extends Exception {
	private static final long serialVersionUID = 4334709242001872678L;
	
	public final int mErrorCode;

	public RpcFaultException(int error) {
		mErrorCode = error;
	}
}
