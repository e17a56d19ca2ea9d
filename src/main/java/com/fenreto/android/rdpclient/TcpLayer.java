/*
 * Moves the byte stream of a connection to one host and port over a non-blocking SocketChannel,
 * but offers blocking calls to its callers. connect waits until the device reports a connected
 * network, opens the channel and completes the TCP handshake, then tells the TPKT layer, which
 * must already be set with setTpktLayer. read and write each loop on their own selector until all
 * requested bytes have moved, and turn a thread interrupt into InterruptedException. disconnect
 * closes the selectors and the channel.
 */
package com.fenreto.android.rdpclient;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.TransportLayer;
import com.fenreto.rdplib.tpkt.TpktLayerInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Iterator;
import java.util.Set;

public class TcpLayer implements TransportLayer {

    private final String mHost;
    private final int mPort;
    private final ConnectivityManager mConnectivityManager;
    private SocketChannel mSocketChannel;
    /**
     * Used first to wait for the connect to finish and then for read readiness; write readiness
     * has its own selector, so a writable socket never wakes a read loop.
     */
    private Selector mConnectReadSelector;
    private Selector mWriteSelector;
    private TpktLayerInterface mTpktLayer;

    public TcpLayer( final String host, final int port, final ConnectivityManager cm ) {
	mHost = host;
	mPort = port;
	mConnectivityManager = cm;
    }
    
    @Override
    public void setTpktLayer( TpktLayerInterface tpktLayer ) {
	mTpktLayer = tpktLayer;
    }

    @Override
    public void connect() throws IOException, InterruptedException, RdplibException {
	// Wait until a network connection is available
	while ( true ) {
	    // Polls every 500 ms with no timeout, so this blocks until a network is connected or the
	    // sleeping thread is interrupted.
	    NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
	    if ( null != networkInfo && NetworkInfo.State.CONNECTED == networkInfo.getState() )
		break;
	    Thread.sleep( 500 );
	}
	
	InetSocketAddress socketAddress = new InetSocketAddress( mHost, mPort );
	mSocketChannel = SocketChannel.open();
	mSocketChannel.socket().setTcpNoDelay( true );
	mSocketChannel.socket().setKeepAlive( true );
	mSocketChannel.configureBlocking( false );

	boolean connected;
	try {
	    // In non-blocking mode connect usually returns false, and the handshake is completed
	    // below. True means it finished at once, so the channel registers for reads straight away.
	    connected = mSocketChannel.connect( socketAddress );
	}
	catch ( UnresolvedAddressException unresolvedAddressException ) {
	    throw (RdplibException) new RdplibException( "Unresolved address: " + mHost ).initCause( unresolvedAddressException );
	}

	mConnectReadSelector = Selector.open();
	mSocketChannel.register( mConnectReadSelector, connected ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT );

	if ( !connected ) {
	    if ( Thread.currentThread().isInterrupted() )
		throw new InterruptedException();

	    // A zero count means select was woken with no ready key, and that is treated as an
	    // interrupt.
	    int n = mConnectReadSelector.select();

	    if ( n == 0 ) {
		throw new InterruptedException();
	    }

	    Set< SelectionKey > keySet = mConnectReadSelector.selectedKeys();

	    // Only this one channel is registered, so any count other than one ready key aborts.
	    if ( keySet.size() != 1 )
		throw new RuntimeException();

	    Iterator< SelectionKey > iterator = keySet.iterator();
	    while ( iterator.hasNext() ) {
		SelectionKey key = iterator.next();
		iterator.remove();
		if ( key.isConnectable() ) {
		    mSocketChannel.finishConnect();
		    key.interestOps( SelectionKey.OP_READ );
		}
	    }
	}
	
	mWriteSelector = Selector.open();
	mSocketChannel.register( mWriteSelector, SelectionKey.OP_WRITE );

	mTpktLayer.onLowerLevelConnected();
    }

    @Override
    public void disconnect() throws IOException {
	// Each resource is set to null after it is closed, so a second call, or a call after a failed
	// connect, skips what is already gone.
	if ( null != mWriteSelector ) {
	    mWriteSelector.close();
	    mWriteSelector = null;
	}
	
	if ( null != mConnectReadSelector ) {
	    mConnectReadSelector.close();
	    mConnectReadSelector = null;
	}

	if ( null != mSocketChannel ) {
	    mSocketChannel.close();
	    mSocketChannel = null;
	}
    }

    @Override
    public void write( ByteBuffer byteBuffer ) throws IOException, InterruptedException {

	while ( byteBuffer.remaining() > 0 ) {
	    if ( Thread.currentThread().isInterrupted() )
		throw new InterruptedException();
	    int n = mWriteSelector.select();
	    if ( n == 0 ) {
		throw new InterruptedException();
	    }

	    Set< SelectionKey > keySet = mWriteSelector.selectedKeys();

	    Iterator< SelectionKey > iterator = keySet.iterator();
	    while ( iterator.hasNext() ) {
		SelectionKey key = iterator.next();
		iterator.remove();
		if ( key.isWritable() ) {
		    // A write may send only part of the buffer, so the outer loop selects again until
		    // nothing remains.
		    mSocketChannel.write( byteBuffer );
		}
	    }
	}
    }

    @Override
    public void read( ByteBuffer byteBuffer, int offset, int size ) throws IOException, InterruptedException

    {
	// Limits the buffer to the window offset..offset+size. For example, offset 4 and size 10 fill
	// bytes 4 to 13, and the method returns only when all of them are read.
	byteBuffer.position( offset );
	byteBuffer.limit( offset + size );
	while ( byteBuffer.remaining() > 0 ) {
	    if ( Thread.currentThread().isInterrupted() )
		throw new InterruptedException();

	    int n = mConnectReadSelector.select();

	    if ( n == 0 ) {
		throw new InterruptedException();
	    }

	    Set< SelectionKey > keySet = mConnectReadSelector.selectedKeys();

	    Iterator< SelectionKey > iterator = keySet.iterator();
	    while ( iterator.hasNext() ) {
		SelectionKey key = iterator.next();
		iterator.remove();
		if ( key.isReadable() ) {
		    int result_size;
		    result_size = mSocketChannel.read( byteBuffer );
		    // -1 means the peer closed its end, so a short frame raises an error instead of
		    // waiting forever.
		    if ( result_size == -1 )
			throw new IOException( "The server closed the connection" );
		}
	    }
	}		
    }
}
