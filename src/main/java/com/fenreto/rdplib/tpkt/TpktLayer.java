/*
 * Frames traffic at the TPKT level over a transport. Outgoing buffers get a TPKT header and go
 * into a queue that a background thread drains to the transport, so send never writes directly.
 * Incoming data is read four bytes at a time to classify it: version 3 means a TPKT packet passed
 * to the X224 layer, and anything else is treated as a fast-path update passed to the fast-path
 * layer. A write failure on the background thread is stored under a lock for retrieveException and
 * wakes the engine's protocol thread.
 */
package com.fenreto.rdplib.tpkt;

import com.fenreto.rdplib.FastPathLayer;
import com.fenreto.rdplib.RdpClientEngine;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;
import com.fenreto.rdplib.TransportLayer;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.security.cert.CertificateException;

public class TpktLayer implements TpktLayerInterface {
	/**
	 * The receive buffer is allocated once and reused for every incoming packet.
	 */
	public TpktLayer(TransportLayer transportLayer)
	{
		mTransportLayer = transportLayer;
		mReceivingBuffer = ReceivingBuffer.allocateDefault();
	}
	
	
	@Override
	public void setFastPathLayer(FastPathLayer fastPathLayer)
	{
		mFastPathLayer = fastPathLayer;
	}
	
	
	@Override
	public void initialize() throws InterruptedException, RdplibException, IOException 
	{

		// The thread takes buffers in queue order, so packets reach the transport in the order
		// send queued them; it ends on the first write failure or interrupt.
		mSendingThread = new Thread() 
		{
		      public void run() {
		    		try {
		    			while (true)
		    			{
							ByteBuffer bdb = mWriteQueue.take();
							mTransportLayer.write(bdb);
		    			}
		    		} 
		    		catch (IOException e) 
		    		{
						synchronized (mExceptionGuard) {
							mException = e;
						}
						// mRdpClientEngine must be set before a write can fail, otherwise this
						// line throws NullPointerException inside the sending thread.
						mRdpClientEngine.mProtocolThread.interrupt();
						
						e.printStackTrace();
		    		}
		    		catch (InterruptedException e) 
		    		{
		    			e.printStackTrace();
		    		}
	      }

		};
		// The sender is started before connecting, so anything queued during the connect is
		// written once the transport accepts it.
		mSendingThread.start();
		mTransportLayer.connect();
	}


	@Override
	public void uninitialize()
	{
		mSendingThread.interrupt();
		boolean isInterrupted = true;
		// If the calling thread is interrupted while joining, its interrupt flag is restored and
		// the join is retried, so the method returns only once the sending thread has ended.
		do
		{
			try {
				mSendingThread.join();
				isInterrupted = false;
			} catch (InterruptedException e) 
			{
				Thread.currentThread().interrupt();
			}
		}
		while (isInterrupted);
		
		try {
			// Disconnect runs only after the sender has stopped, so no write races with it, and a
			// failure while disconnecting is ignored.
			mTransportLayer.disconnect();
		} catch (IOException e) {
			//do not care
		}
		
	}
	
	
	@Override
	public void SetX224Layer(X224Layer x224Layer)
	{
		mX224Layer = x224Layer;
	}
	
	
	@Override
	public void onLowerLevelConnected() throws IOException, RdplibException, InterruptedException 
	{
		mX224Layer.onLowerLevelConnected();
	}
	
	
	@Override
	public void send(SendingBuffer sendingBuffer, int offset, int length) throws IOException, InterruptedException 
	{
		// TpktHeader.apply returns offset + 4, and the buffer position is then counted back from
		// the buffer's capacity using that offset.
		int new_offset = TpktHeader.apply(sendingBuffer, offset, length);
		((Buffer) sendingBuffer.mBuffer).position(sendingBuffer.getCapacity() - new_offset);
		((Buffer) sendingBuffer.mBuffer).limit(sendingBuffer.mBuffer.position() + length + new_offset - offset);
			
		// The queue holds a reference to sendingBuffer.mBuffer, not a copy, so changing that
		// buffer before the sending thread writes it changes what is sent.
		mWriteQueue.put(sendingBuffer.mBuffer);
	}
	
	@Override
	public void receive() throws RdplibException, IOException, InterruptedException, GeneralSecurityException, CertificateException 
	{
	    int new_offset;
	    
		new_offset = 0;
		int _offset = new_offset;
		int _length = 4; // TPKT header length
		mReceivingBuffer.adjustCapacity(_offset, _length);
		// The first four bytes are read before the kind of packet is known, because both a TPKT
		// header and the start of a fast-path header fit in them.
		mTransportLayer.read(mReceivingBuffer.mBuffer, _offset, _length);
		
		new_offset = 0;
		int _version = mReceivingBuffer.get8(new_offset);
		new_offset++;
		if (TpktHeader.VERSION_0x3 == _version)
		{
			new_offset++; // reserved byte
			int _pdu_length = mReceivingBuffer.get16MsbFirst(new_offset);
			new_offset += 2; //_pdu_length;
			// A declared length below 4 cannot even cover the header, so it is rejected before the
			// subtraction.
			if (_pdu_length < TpktHeader.TPKT_HEADER_LENGTH)
				throw new RdplibException("Invalid TPKT PDU length: " + _pdu_length);
			
			_offset = 0;
			_length = _pdu_length - TpktHeader.TPKT_HEADER_LENGTH;
			mReceivingBuffer.adjustCapacity(_offset, _length);
			// The body is read to offset 0 over the header bytes: a TPKT length of 19 reads 15
			// bytes, and X224 gets those 15 starting at 0.
			mTransportLayer.read(mReceivingBuffer.mBuffer, _offset, _length);

			mX224Layer.received(mReceivingBuffer, 0, _pdu_length - 4);
		}
		else 
		{
/*RDP Packet Header (fastPathHeader)  
1 byte bit mask 
    00000003   action - 0 - fastpath     
	000000C0   security flags
RDP Length 1 or 2 bytes
*/			

			new_offset = 0;
			
			int fpOutputHeader = mReceivingBuffer.get8(new_offset);
			new_offset++;
			
			int actionCode = fpOutputHeader & 0x03;
			if (actionCode != FASTPATH_OUTPUT_ACTION_FASTPATH)
				throw new RdplibException("Unexpected action code for fast path update: " + actionCode);
			
			// Bit 0x40 marks a secure checksum and bit 0x80 marks compressed content; the low two
			// bits were already checked as the action.
			boolean secureChecksum = (fpOutputHeader & 0x40) != 0;
			boolean contentIsCompressed = (fpOutputHeader & 0x80) != 0; 
			
			//TODO: read FIPS information if present
			
			int length = mReceivingBuffer.get8(new_offset);
			new_offset++;
			if ((length & 0x80) != 0) /* 2-byte length indicator required */
			{
				// With the top bit set, the length spans two bytes: 0x81 then 0x2C gives (0x01 <<
				// 8) + 0x2C = 300, and the header is 3 bytes, not 2.
				length = ((length & 0xFFFFFF7F/*0x7F*/) << 8) + mReceivingBuffer.get8(new_offset);		
				new_offset++;
			}
			if (length < 4)
				throw new RdplibException("Invalid fast path PDU length: " + length);
			
			_offset = 4;
			_length = length - 4;
			mReceivingBuffer.adjustCapacity(_offset, _length);
			// Four bytes are already in the buffer, so only length - 4 more are read, placed after
			// them at offset 4.
			mTransportLayer.read(mReceivingBuffer.mBuffer, 4, length - 4);
			
			// The payload starts after the 2- or 3-byte header: a length of 300 with a 3-byte
			// header passes 297 bytes from offset 3.
			mFastPathLayer.Received(mReceivingBuffer, new_offset, length - new_offset, secureChecksum, contentIsCompressed);
			
		}
		
	}
	
	@Override
	public Exception retrieveException()
	{
		// The exception is read and cleared under one lock, so a stored failure is reported once
		// only.
		synchronized (mExceptionGuard)
		{
		    Exception ret = mException;	
		    mException = null;
		    return ret;
		}
	}
	
	/**
	 * Set from outside after construction, and needed only when the sending thread hits an
	 * IOException.
	 */
	public RdpClientEngine mRdpClientEngine;
	
	final int FASTPATH_OUTPUT_ACTION_FASTPATH = 0;
	
	X224Layer mX224Layer;
	FastPathLayer mFastPathLayer;
	TransportLayer mTransportLayer;
	
	/**
	 * The queue is unbounded, so put in send does not wait for the writer.
	 */
	private LinkedBlockingQueue<ByteBuffer> mWriteQueue = new LinkedBlockingQueue<ByteBuffer>();
	Thread mSendingThread;
	
	final ReceivingBuffer mReceivingBuffer;
	
	private Exception mException;
	final Object mExceptionGuard = new Object();


}
