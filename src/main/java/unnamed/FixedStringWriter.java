/*
 * Three static writers encode strings as UTF-16LE into a GrowableByteBuffer, and each advances and
 * returns an offset. Separately, the class implements InputHelper by toggling the fullscreen
 * window flag of the wrapped SessionActivity.
 */
package unnamed;

import android.view.WindowManager;

import com.fenreto.android.rdpclient.SessionActivity;

import java.io.UnsupportedEncodingException;

public final class FixedStringWriter implements InputHelper{

	/**
	 * When writeLength is set, the offset moves by 2 and a zero short goes there; then the offset
	 * moves by the byte count and the bytes are put at it. "hi" is 4 bytes, so offset 0 returns 6
	 * with writeLength and 4 without.
	 */
	public static int writeUnicodeString(GrowableByteBuffer buffer, String input, int offset, boolean writeLength){
		byte[] bytes;
		
		// Every Java platform must support UTF-16LE, so this catch only wraps the checked
		// exception.
		try {
			bytes = input.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		if(writeLength){
			offset += 2;
			buffer.putShortLittleEndian(offset, 0);
		}
		
		offset += bytes.length;
		buffer.putBytes(offset, bytes);
		
		return offset;
	}
	private SessionActivity activity;
	/**
	 * This leaves activity null, but the fullscreen methods dereference it, so they need an
	 * instance made with the SessionActivity constructor.
	 */
	public FixedStringWriter(){}
	public FixedStringWriter(SessionActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void enableFullscreen() {
		// The flag is added only in fullscreen mode, while disableFullscreen clears it
		// unconditionally.
		if(activity.fullscreenMode){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public final void disableFullscreen() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Starts at offset 2 with a zero short and copies at most 1022 bytes. For example, 600
	 * characters encode to 1200 bytes, so 1022 are copied and 1024 is returned.
	 */
	public static int writeTruncatedUnicodeString(GrowableByteBuffer buffer, String input)
	{
		byte[] bytes;
		
		try {
			bytes = input.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		int offset = 2;
		buffer.putShortLittleEndian(offset, 0);
		
		int length = Math.min(1022, bytes.length);
		
		offset += length;
		buffer.putBytes(offset, bytes, 0, length);
		
		return offset;
	}
	
	/**
	 * Moves offset by length first, copies at most length - 2 bytes and puts the zero short at
	 * offset minus that count. With offset 0, length 10 and "abc" (6 bytes), the short goes at 4,
	 * the bytes at 10, and 10 is returned.
	 */
	public static int writePaddedUnicodeString(GrowableByteBuffer buffer, String input, int offset, int length)
	{
		offset += length;
		
		byte[] bytes;
		
		try {
			bytes = input.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		int charCount = Math.min(length - 2, bytes.length);
		
		buffer.putShortLittleEndian(offset - charCount, 0);
		buffer.putBytes(offset, bytes, 0, charCount);
		
		return offset;
	}
	
 
}
