/*
 * The operations a TPKT framing layer offers the rest of the stack: wiring in the X224 and
 * fast-path layers above it, starting and stopping, sending framed data, reading one incoming
 * packet per call, and reporting a stored asynchronous failure.
 */
package com.fenreto.rdplib.tpkt;

import com.fenreto.rdplib.FastPathLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.SendingBuffer;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.security.cert.CertificateException;

public interface TpktLayerInterface {

	public abstract void setFastPathLayer(FastPathLayer fastPathLayer);

	/**
	 * Brings up sending and connects the transport.
	 */
	public abstract void initialize() throws InterruptedException,
			RdplibException, IOException;

	public abstract void uninitialize();

	public abstract void SetX224Layer(X224Layer x224Layer);

	public abstract void onLowerLevelConnected() throws IOException,
			RdplibException, InterruptedException;

	public abstract void send(SendingBuffer sendingBuffer, int offset,
			int length) throws IOException, InterruptedException;

	/**
	 * Reads and routes exactly one incoming packet per call.
	 */
	public abstract void receive() throws RdplibException, IOException,
			InterruptedException, GeneralSecurityException, CertificateException;

	/**
	 * Returns a failure recorded off the calling thread, or null if none is stored.
	 */
	public abstract Exception retrieveException();

}
