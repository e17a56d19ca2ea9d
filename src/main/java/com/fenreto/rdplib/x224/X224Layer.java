/*
 * Holds the connection parameters for this layer and builds a cookie line from the user name at
 * construction. sendData works only in the CONNECTED state; it puts three header bytes in front of
 * the payload and hands it to the transport.
 */
package com.fenreto.rdplib.x224;

import com.fenreto.rdplib.mcs.McsLayer;

import java.io.UnsupportedEncodingException;

import org.conscrypt.OpenSSLProvider;

import unnamed.GrowableByteBuffer;
import unnamed.Point;
import unnamed.RefreshRunnable;
import unnamed.ResetRunnable;
import unnamed.ResetTask;
import unnamed.TpktLayer;

public final class X224Layer {
    public enum State {
        INITIAL,
        WAITING_CC,
        CONNECTED
    }

    public State state;
    
    public boolean initialized;
    public TpktLayer transport;
    public McsLayer mcsLayer;

    public byte[] cookie;
    public int cookieLength;;
    
    public final static Point defaultInstance = new Point();

    public RefreshRunnable callback;

	public final ResetRunnable settings;
    private ResetTask securityContext;
    public OpenSSLProvider sslProvider;
    // CredSSP sends domain, userName and password in that order as the TSPasswordCreds
    // domainName, userName and password, and the mstshash cookie carries userName.
    public String userName;
	public String domain;
	public int securityProtocol;
	public String password;
	public String clientName;

    public static ResetTask getSecurityContext(X224Layer layer) {
        return layer.securityContext;
    }

    public X224Layer(TpktLayer transport, ResetRunnable settings, RefreshRunnable callback, ResetTask securityContext, int securityProtocols, String domain,
			String userName, String password, String clientName, OpenSSLProvider sslProvider) 
    {
        this.mcsLayer = null;
        this.state = State.INITIAL;
        this.transport = transport;
        this.cookie = null;
        this.callback = callback;
        this.initialized = false;
        this.settings = settings;
        this.securityContext = securityContext;
        this.securityProtocol = securityProtocols;
        this.domain = domain;
        this.userName = userName;
        this.password = password;
        this.clientName = clientName;
        this.sslProvider = sslProvider;

        // 28 bytes in all: the 17-byte prefix, room for 9 name bytes and the closing CR LF, so the
        // cap below can never overrun the array.
        this.cookie = new byte[] {
            'C', 'o', 'o', 'k', 'i', 'e', ':', ' ', 'm', 's', 't', 's', 'h', 'a', 's', 'h', '=', 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0, 0
        };

        byte[] userBytes;
		try {
			// A null userName throws NullPointerException here, so the constructor requires a
			// name.
			userBytes = this.userName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
        
        // Example: a 13-byte name copies 9 bytes, and cookieLength becomes 17 + 9 + 2 = 28. A
        // 3-byte name gives 22, and the bytes past cookieLength stay zero.
        int length = Math.min(userBytes.length, 9);

        System.arraycopy(userBytes, 0, this.cookie, 17, length);

        length += 17;

        cookie[length++] = '\r';
        cookie[length++] = '\n';

        cookieLength = length;
   }

    public final void sendData(GrowableByteBuffer buffer, int offset, int length) {
        // Any state other than CONNECTED throws a RuntimeException that carries no message.
        if (State.CONNECTED != state) {
            throw new RuntimeException();
        }

        // write the X.224 header and get the new start offset
        // X.224 Data TPDU header: length indicator 2, DT code 0xF0, EOT 0x80
        int headerOffset = offset + 1;
        // With offset 10 and length 50, bytes 11, 12 and 13 receive 0x80, 0xF0 and 2, and the
        // transport is given start 13 and length 53.
        buffer.putByte(headerOffset, 0x80);
        headerOffset += 1;
        buffer.putByte(headerOffset, 0xF0);
        headerOffset += 1;
        buffer.putByte(headerOffset, 2);

        transport.sendData(buffer, headerOffset, headerOffset - offset + length);
    }
}
