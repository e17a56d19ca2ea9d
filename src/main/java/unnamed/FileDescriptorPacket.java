/*
 * Serializes one file entry's metadata and UTF-16LE name into a GrowableByteBuffer and returns the
 * total byte count. The fields flags, reserved1, reserved2 and reserved3 are never written.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class FileDescriptorPacket implements Measurer {
    long fileSize, reserved1, reserved2;

    String name;
    int flags;
    long createTime;
    long lastAccessTime;
    int attributes,reserved3;
    long lastWriteTime;
    long changeTime;
    long allocationSize;

    @Override
    public final int measure(GrowableByteBuffer sink)
    {
        int offset = 0;
        byte[] nameBytes;
        try {
            nameBytes = name.getBytes("UTF-16LE");
        }
        catch(UnsupportedEncodingException ue)
        {
            // UTF-16LE is a charset every Java platform must support, so this branch is not
            // reached on a standard runtime.
            throw new RuntimeException(ue);
        }

        // each field is written at the offset just past its end; in wire order (FILE_DIRECTORY_INFORMATION)
        // NextEntryOffset, FileIndex, the four times, EndOfFile, AllocationSize, FileAttributes,
        // FileNameLength, FileName
        {
            final byte[] data = nameBytes;
            offset += data.length;
            sink.putBytes(offset, data);
        }
        offset += 4;
        // The name length is in bytes, twice the char count of the name.
        sink.putIntLittleEndian(offset, nameBytes.length);
        offset += 4;
        sink.putIntLittleEndian(offset, attributes);
        offset += 8;
        sink.putLong(offset, allocationSize);
        offset += 8;
        sink.putLong(offset, fileSize);
        offset += 8;
        sink.putLong(offset, changeTime);
        offset += 8;
        sink.putLong(offset, lastWriteTime);
        offset += 8;
        sink.putLong(offset, lastAccessTime);
        offset += 8;
        sink.putLong(offset, createTime);
        {
            int addend = 0;
            offset += 4;
            sink.putIntLittleEndian(offset, addend);
        }
        {
            int addend = 0;
            offset += 4;
            sink.putIntLittleEndian(offset, addend);
        }
        // The result is the name's byte length plus 64; e.g. the five-char name "a.txt" gives 10 +
        // 64 = 74.
        return offset;
    }
}
