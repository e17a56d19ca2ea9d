/*
 * Reads and writes a binary message made of a fixed header, with six length/offset descriptors and
 * a flags word, followed by variable data. readBody walks the descriptors in order. It then copies
 * each non-empty field from its absolute offset after checking that the field fits within the
 * buffer limit. write lays the data down from the end of a GrowableByteBuffer backwards, then
 * writes the header in front, turning each field's distance from the end into an offset from the
 * message start. On both paths, flag bit 0 picks UTF-16LE over ASCII for the three strings, and
 * flag 0x2000000 marks 8 optional reserved bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BinaryStringRecord extends NtlmMessage
{
    @Override
    public final void readBody(ByteBuffer buffer)
    {
        // Each descriptor is a 16-bit length, a second 16-bit length that is skipped, then a
        // 32-bit offset; the mask makes the length unsigned, 0 to 65535.
        int totalLength = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int totalOffset = buffer.getInt();

        int entriesLength = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int entriesOffset = buffer.getInt();

        int targetNameLen = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int targetNameOffset = buffer.getInt();

        int usernameLen = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int usernameOffset = buffer.getInt();

        int hostnameLen = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int hostnameOffset = buffer.getInt();

        int sessionKeyLength = (int)buffer.getShort() & 0xFFFF;
        buffer.getShort();
        int sessionKeyOffset = buffer.getInt();

        this.flags = buffer.getInt();

        // These 8 bytes are read at the current position, right after flags, before any of the
        // absolute repositioning below moves it.
        if (0 != (this.flags & 0x2000000))
        {
            this.reservedBytes = new byte[8];
            buffer.get(this.reservedBytes, 0, this.reservedBytes.length);
        }
        // Only fields with a positive length are read; an absent field leaves its member
        // unchanged.
        if (totalLength > 0)
        {
            checkRange(buffer, totalOffset, totalLength);
            this.rawBytes = new byte[totalLength];
            ((Buffer) buffer).position(totalOffset);
            buffer.get(this.rawBytes, 0, this.rawBytes.length);
        }

        if (entriesLength > 0)
        {
            checkRange(buffer, entriesOffset, entriesLength);
            this.entries = new EncryptedBlock();
            ((Buffer) buffer).position(entriesOffset);
            this.entries.parse(buffer, entriesLength);
        }

        String encoding = "ASCII";

        // Bit 0 of the flags selects UTF-16LE strings
        if (0 != (this.flags & 1))
        {
            encoding = "UTF-16LE";
        }
        if (targetNameLen > 0)
        {
            checkRange(buffer, targetNameOffset, targetNameLen);
            try
            {
                // Strings are decoded straight from the backing array at the absolute offset, so
                // the buffer position is not moved for them.
                this.name = new String(buffer.array(), targetNameOffset, targetNameLen, encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        }
        if (usernameLen > 0)
        {
            checkRange(buffer, usernameOffset, usernameLen);
            try
            {
                this.description = new String(buffer.array(), usernameOffset, usernameLen, encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        }
        if (hostnameLen > 0)
        {
            checkRange(buffer, hostnameOffset, hostnameLen);
            try
            {
                this.comment = new String(buffer.array(), hostnameOffset, hostnameLen, encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        }
        if (sessionKeyLength > 0)
        {
            checkRange(buffer, sessionKeyOffset, sessionKeyLength);
            this.tailBytes = new byte[sessionKeyLength];
            ((Buffer) buffer).position(sessionKeyOffset);
            buffer.get(this.tailBytes, 0, this.tailBytes.length);
        }
    }

    private static void checkRange(ByteBuffer buffer, int offset, int length)
    {
        // Written as offset > limit - length so the sum cannot overflow int; e.g. limit 100,
        // offset 90, length 20 fails since 90 > 80.
        if (offset < 0 || length < 0 || offset > buffer.limit() - length)
        {
            throw new IndexOutOfBoundsException(
                "Field at offset " + offset + " with length " + length
                + " exceeds message length " + buffer.limit());
        }
    }

    public final int write(GrowableByteBuffer buffer)
    {
        // Fixed header size: 8 bytes for the signature, 4 for the type word, six 8-byte
        // descriptors and the 4-byte flags word, 64 in all.
        int bufferOffset = 64;

        int entriesEnd = 0;
        int entriesLen = 0;

        int totalEnd = 0;
        int totalOffset = 0;
        int totalLen = 0;

        int targetNameEnd = 0;
        int targetNameLen = 0;

        int usernameEnd = 0;
        int usernameLen = 0;

        int hostnameEnd = 0;
        int hostnameLen = 0;

        int sessionKeyEnd = 0;
        int sessionKeyLen = 0;

        // Data is laid out from the end of the buffer backwards
        if (null != this.tailBytes)
        {
            sessionKeyLen = this.tailBytes.length;

            totalOffset += sessionKeyLen;
            byte[] data = this.tailBytes;
            // totalOffset counts bytes from the buffer end, and data goes at capacity -
            // totalOffset, so the first field written ends up last in the message.
            buffer.ensureCapacity(totalOffset);
            ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - totalOffset);
            buffer.buffer.put(data);
        }
        // Stays 0 when tailBytes is null, which later writes a 0 offset into that descriptor.
        sessionKeyEnd = totalOffset;

        if (null != entries)
        {
            int currentDataPosition = totalOffset;

            // entries.write takes the current end distance and returns the new one; the difference
            // is its encoded length.
            entriesEnd = entries.write(buffer, totalOffset);
            totalOffset = entriesEnd;
            entriesLen = totalOffset - currentDataPosition;
        }
        if (null != this.rawBytes)
        {
            totalLen = this.rawBytes.length;
            totalEnd = totalOffset+totalLen;
            totalOffset = totalEnd;
            byte[] data = this.rawBytes;
            buffer.ensureCapacity(totalOffset);
            ((Buffer) buffer.buffer).position(buffer.buffer.capacity() - totalOffset);
            buffer.buffer.put(data);
        }

        String encoding = "ASCII";

        // Must agree with what readBody will see, since it picks the same encoding from bit 0 of
        // the written flags.
        if (0 != (flags & 1))
        {
            encoding = "UTF-16LE";
        }
        // Strings go in reverse of header order, comment first, so in the message name comes
        // first, then description, then comment.
        if (null != this.comment)
        {
            byte[] bytes = null;

            try
            {
                bytes = this.comment.getBytes(encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
            hostnameLen = bytes.length;
            hostnameEnd = totalOffset + hostnameLen;
            totalOffset = hostnameEnd;
            buffer.putBytes(totalOffset, bytes);
        }

        if (null != this.description)
        {
            byte[] bytes = null;

            try
            {
                bytes = this.description.getBytes(encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
            usernameLen = bytes.length;
            usernameEnd = totalOffset + usernameLen;
            totalOffset = usernameEnd;
            buffer.putBytes(totalOffset, bytes);
        }

        if (null != this.name)
        {
            byte[] bytes = null;

            try
            {
                bytes = this.name.getBytes(encoding);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
            targetNameLen = bytes.length;
            targetNameEnd = totalOffset + targetNameLen;
            totalOffset = targetNameEnd;
            buffer.putBytes(totalOffset, bytes);
        }

        if (null != this.reservedBytes)
        {
            // The flag is set before flags is written below, so readBody will read these bytes
            // right after the flags word.
            this.flags |= 0x2000000;
            totalOffset += this.reservedBytes.length;
            buffer.putBytes(totalOffset, this.reservedBytes);
        }

        // Total size including the header; e.g. only 16 tail bytes gives 16 + 64 = 80.
        int messageLength = totalOffset + bufferOffset;

        int indexOffset;

        indexOffset = totalOffset;
        // Header fields are also written back to front, so the message reads: signature, type
        // word, descriptors for raw bytes, entries, name, description, comment, tail bytes, then
        // flags, matching readBody's order.
        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, this.flags);

        indexOffset += 4;
        // Offset from message start is messageLength minus the field's end distance; with only 16
        // tail bytes, 80 - 16 = 64, right after the header. An absent field gets offset 0.
        buffer.putIntLittleEndian(indexOffset, sessionKeyEnd > 0 ? (messageLength - sessionKeyEnd) : 0);
        indexOffset += 2;
        // The same length fills both 16-bit slots; readBody keeps one and skips the other.
        buffer.putShortLittleEndian(indexOffset, sessionKeyLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, sessionKeyLen);

        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, hostnameEnd > 0 ? (messageLength - hostnameEnd) : 0);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, hostnameLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, hostnameLen);

        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, usernameEnd > 0 ? (messageLength - usernameEnd) : 0);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, usernameLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, usernameLen);

        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, targetNameEnd > 0 ? (messageLength - targetNameEnd) : 0);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, targetNameLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, targetNameLen);

        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, entriesEnd > 0 ? (messageLength - entriesEnd) : 0);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, entriesLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, entriesLen);

        indexOffset += 4;
        buffer.putIntLittleEndian(indexOffset, totalEnd > 0 ? (messageLength - totalEnd) : 0);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, totalLen);
        indexOffset += 2;
        buffer.putShortLittleEndian(indexOffset, totalLen);

        indexOffset += 4;
        // The constant 3 sits between the signature and the descriptors and is not read by
        // readBody.
        buffer.putIntLittleEndian(indexOffset, 3);

        indexOffset += 8;

        // Eight bytes at the very front are left for SIGNATURE; the returned indexOffset equals
        // messageLength.
        buffer.putBytes(indexOffset, SIGNATURE);

        return indexOffset;
    }

    /**
     * name, description and comment travel in the slots that readBody reads as target name,
     * username and hostname.
     */
    public String name;
    public String description;
    public String comment;
    public EncryptedBlock entries;
    public byte[] rawBytes;
    public int flags;
    public byte[] tailBytes;

    /**
     * Present when flag 0x2000000 is set; a non-null value forces that flag on write.
     */
    public byte[] reservedBytes;

    public byte[] extraBytes;
}
