/*
 * The library's checked exception. Besides the message and cause forms, it can carry a Runnable in
 * mRunnable, which only the Runnable constructor sets and which leaves no message.
 */
package com.fenreto.rdplib;

public class RdplibException extends Exception {

    /** The class version id. */
    private static final long serialVersionUID = -1075131986384232283L;

    public Runnable mRunnable;

    public RdplibException() {
        // Do nothing.
    }

    public RdplibException(final String message) {
        super(message);
    }

    public RdplibException(final String message, final NumberFormatException e) {
        super(message, e);
    }

    public RdplibException(final Runnable runnable) {
        this.mRunnable = runnable;
    }
}
