package com.fenreto.rpc;

import java.io.IOException;

/**
 * An RPC protocol error: a malformed or unexpected PDU, or a transport in the wrong state.
 */
public class RpcException extends IOException {
	private static final long serialVersionUID = -3203474436410213622L;

	public RpcException(String message) {
		super(message);
	}
}
