package com.fenreto.rdplib;

public class BitmapCapabilityData extends CapabilityData {
	 public static final int DRAW_ALLOW_DYNAMIC_COLOR_FIDELITY= 0x0002;
	 public static final int DRAW_ALLOW_COLOR_SUBSAMPLING = 0x0004;
	 public static final int DRAW_ALLOW_SKIP_ALPHA = 0x0008;

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int apply(SendingBuffer sendingBuffer, int offset) {
		int byteCount = offset;
		
    	byteCount +=2;
    	sendingBuffer.set16LsbFirst(byteCount, 0);
    	
    	byteCount +=2;
		sendingBuffer.set16LsbFirst(byteCount, 1);
		
    	byteCount +=1;
		sendingBuffer.set8(byteCount, drawingFlags);

    	byteCount +=1;
		sendingBuffer.set8(byteCount, 0);
		
    	byteCount +=2;
		sendingBuffer.set16LsbFirst(byteCount, 1);

    	byteCount +=2;
		sendingBuffer.set16LsbFirst(byteCount, desktopResizeSupported ? 1 : 0);

    	byteCount +=2;
		sendingBuffer.set16LsbFirst(byteCount, 0); //dontcare
		
    	byteCount +=2;
		// Height is written before width because of that reversal. Swapping these two writes would
		// swap the dimensions.
		sendingBuffer.set16LsbFirst(byteCount, desktopHeight); //The desired height of the desktop, in pixels, for the remote client.

    	byteCount +=2;
		sendingBuffer.set16LsbFirst(byteCount, desktopWidth); //The desired width of the desktop, in pixels, for the remote client.

    	byteCount +=2;
    	sendingBuffer.set16LsbFirst(byteCount, 1);
    	
    	byteCount +=2;
    	sendingBuffer.set16LsbFirst(byteCount, 1);

    	byteCount +=2;
    	sendingBuffer.set16LsbFirst(byteCount, 1);

    	byteCount +=2;
    	sendingBuffer.set16LsbFirst(byteCount, preferredBitsPerPixel);

    	return byteCount;
	}

	@Override
	public int parse(ReceivingBuffer receivingBuffer, int offset, int length) {
		int byteCount = offset;

    	preferredBitsPerPixel = receivingBuffer.get16LsbFirst(byteCount);
    	byteCount += 2;        	
    	//Ignore the following three 2-byte fields
    	byteCount += 2;        	
    	byteCount += 2;
    	byteCount += 2;
    	
    	desktopWidth = receivingBuffer.get16LsbFirst(byteCount); 
    	byteCount += 2; 
    	desktopHeight = receivingBuffer.get16LsbFirst(byteCount); //The desired height of the desktop, in pixels, for the remote client
    	byteCount += 2; 

    	//Ignore PAD 2 octets
    	byteCount += 2;
    	
    	// Any nonzero value counts as resize support.
    	desktopResizeSupported = (0 != receivingBuffer.get16LsbFirst(byteCount));
    	byteCount += 2;
    	
    	//Ignore following fields
    	byteCount += 2;
    	byteCount += 1;
    	
    	drawingFlags = receivingBuffer.get8(byteCount);
    	byteCount += 1;
    	
    	//Ignore the remaining fields
    	byteCount += 2;
    	byteCount +=2;
    	
		return byteCount;
	}
	
	public int preferredBitsPerPixel = 0;
	public int drawingFlags = 0;
	public boolean desktopResizeSupported = false;
	public int desktopHeight = 0;
	public int desktopWidth = 0;

	@Override
	public void beProcessed(RdpLayer rdpLayer) {
		rdpLayer.processServerCapabilityData(this);
	}
		
}
