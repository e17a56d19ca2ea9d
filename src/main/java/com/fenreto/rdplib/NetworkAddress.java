package com.fenreto.rdplib;

import java.io.Serializable;

/**
 * Serializable host and port pair. The fields are public and not validated.
 */
public class NetworkAddress implements Serializable {
    
    /** The class version id. */
    private static final long serialVersionUID = 4078085969560610285L;
    
    /** The host name or address. */
    public String mHost;
    
    /** The port number. */
    public int mPort;
    
    /**
     * Constructor.
     * 
     * @param host the host name or address.
     * @param port the port number.
     */
    public NetworkAddress(final String host, final int port) {
        this.mHost = host;
        this.mPort = port;
    }
}
