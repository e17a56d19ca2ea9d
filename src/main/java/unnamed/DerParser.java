package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads BER/DER encoded ASN.1 values from a stream or a byte array into the ASN.1 object classes:
 * SEQUENCE and SET, INTEGER, OCTET STRING, BIT STRING, NULL, OBJECT IDENTIFIER and context tags.
 */
public final class DerParser
{
    private final InputStream in;

    public DerParser(InputStream in)
    {
        this.in = in;
    }

    public DerParser(byte[] bytes)
    {
        this(new ByteArrayInputStream(bytes));
    }

    /**
     * Parses the first value of the byte array.
     */
    public final Asn1Object parse() throws IOException
    {
        return readObject();
    }

    /**
     * Reads the next complete value. Throws EOFException at the end of the stream.
     */
    public final Asn1Object readObject() throws IOException
    {
        int tag = readByte();
        return readObject(tag);
    }

    private Asn1Object readObject(int tag) throws IOException
    {
        if ((tag & 0x1F) == 0x1F)
        {
            throw new IOException("unsupported ASN.1 tag number in tag " + tag);
        }
        int length = readLength();
        int tagNumber = tag & 0x1F;
        if ((tag & 0x20) != 0)
        {
            // Constructed: read the elements, up to the end-of-contents octets when the length is
            // indefinite
            Vector elements = new Vector();
            if (length < 0)
            {
                int elementTag;
                while ((elementTag = readByte()) != 0)
                {
                    elements.addElement(readObject(elementTag));
                }
                if (readByte() != 0)
                {
                    throw new IOException("malformed end-of-contents");
                }
            }
            else
            {
                DerParser content = new DerParser(readContent(length));
                while (content.in.available() > 0)
                {
                    elements.addElement(content.readObject());
                }
            }
            return buildConstructed(tag, tagNumber, elements);
        }
        if (length < 0)
        {
            throw new IOException("indefinite length for a primitive ASN.1 value");
        }
        byte[] content = readContent(length);
        if ((tag & 0xC0) == 0x80)
        {
            // Implicitly tagged primitive
            return new TaggedObjectEncoder(tagNumber, new DEROctetString(content), (byte) 0);
        }
        switch (tag)
        {
            case 0x02:
                return new Asn1Integer(content);
            case 0x03:
            {
                if (content.length == 0)
                {
                    throw new IOException("empty BIT STRING");
                }
                byte[] data = new byte[content.length - 1];
                System.arraycopy(content, 1, data, 0, data.length);
                return new BitString(data, content[0] & 0xFF);
            }
            case 0x04:
                return new DEROctetString(content);
            case 0x05:
                return Asn1Null.INSTANCE;
            case 0x06:
                return new ObjectIdentifier(content);
            default:
                throw new IOException("unsupported ASN.1 tag " + tag);
        }
    }

    private static Asn1Object buildConstructed(int tag, int tagNumber, Vector elements) throws IOException
    {
        if ((tag & 0xC0) == 0x80)
        {
            // Context tag: explicit around a single value, else implicit around a sequence
            if (elements.size() == 1)
            {
                return new TaggedObjectEncoder(tagNumber, (Asn1Object) elements.elementAt(0));
            }
            return new TaggedObjectEncoder(tagNumber, toSequence(elements), (byte) 0);
        }
        switch (tag)
        {
            case 0x30:
                return toSequence(elements);
            case 0x31:
            {
                DefaultSession vector = new DefaultSession();
                vector.items.addAll(elements);
                return new DERSet(vector, false);
            }
            case 0x24:
                return new ConstructedOctetString(elements);
            default:
                throw new IOException("unsupported constructed ASN.1 tag " + tag);
        }
    }

    private static DERSequence toSequence(Vector elements)
    {
        DefaultSession vector = new DefaultSession();
        vector.items.addAll(elements);
        return new DERSequence(vector);
    }

    private int readByte() throws IOException
    {
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException("end of ASN.1 stream");
        }
        return b;
    }

    /**
     * Returns the definite length, or -1 for the indefinite form (0x80).
     */
    private int readLength() throws IOException
    {
        int length = readByte();
        if (length == 0x80)
        {
            return -1;
        }
        if (length > 0x80)
        {
            int size = length & 0x7F;
            if (size > 4)
            {
                throw new IOException("ASN.1 length too long: " + size + " octets");
            }
            length = 0;
            for (int i = 0; i < size; i++)
            {
                length = (length << 8) | readByte();
            }
            if (length < 0)
            {
                throw new IOException("negative ASN.1 length");
            }
        }
        return length;
    }

    private byte[] readContent(int length) throws IOException
    {
        byte[] content = new byte[length];
        int offset = 0;
        while (offset < length)
        {
            int count = in.read(content, offset, length - offset);
            if (count < 0)
            {
                throw new EOFException("end of ASN.1 stream inside a value");
            }
            offset += count;
        }
        return content;
    }
}
