/*
 * Base for input events that write themselves into a buffer and return the updated offset.
 */
package com.fenreto.rdplib;

public abstract class InputEvent
{
	public abstract int apply(SendingBuffer data, int offset) throws RdplibException;

}
