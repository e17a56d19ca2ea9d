package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;

/**
 * Device description written into an outgoing buffer.
 */
public final class FileInformation {
	
    String fileName;
    byte[] data;

    public int attributes;
    public int extraAttributes;
	
    /**
     * Write the file information backwards from the end of a growable byte buffer
     * @param buffer The buffer
     * @param position The number of bytes already written at the end of the buffer
     * @return The position
     */
    public final int writeTo(GrowableByteBuffer buffer, int position) {
        int newPosition = position + this.data.length;
        byte[] payload = this.data;
		
        buffer.ensureCapacity(newPosition);
        ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - newPosition);
        buffer.buffer.put(payload);
		
        newPosition += 4;
        buffer.putIntLittleEndian(newPosition, this.data.length);
		
        byte[] fileNameBytes;
		
        try {
            fileNameBytes = this.fileName.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
		
        newPosition += 8;
        buffer.putBytes(newPosition, fileNameBytes, 0, Math.min(8, fileNameBytes.length));
		
        newPosition += 4;
        buffer.putIntLittleEndian(newPosition, this.attributes);

        newPosition += 4;
        buffer.putIntLittleEndian(newPosition, this.extraAttributes);
		
        return newPosition;
    }
}
