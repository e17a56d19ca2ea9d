package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class Asn1DerTest {
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void tsRequestIsWrittenAsDerAndReadBackTheWayCredSspReadsIt() throws IOException {
        // TSRequest { version [0] 2, negoTokens [1] { { negoToken [0] 01 02 03 } } } (MS-CSSP 2.2.1)
        DefaultSession token = new DefaultSession();
        token.items.addElement(new TaggedObjectEncoder(0, new DEROctetString(bytes(1, 2, 3))));
        DefaultSession tokens = new DefaultSession();
        tokens.items.addElement(new DERSequence(token));
        DefaultSession request = new DefaultSession();
        request.items.addElement(new TaggedObjectEncoder(0, new Asn1Integer(2)));
        request.items.addElement(new TaggedObjectEncoder(1, new DERSequence(tokens)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Asn1OutputStream(out).writeObject(new DERSequence(request));
        byte[] der = bytes(0x30, 0x12, 0xa0, 0x03, 0x02, 0x01, 0x02, 0xa1, 0x0b, 0x30, 0x09, 0x30, 0x07, 0xa0, 0x05,
                0x04, 0x03, 0x01, 0x02, 0x03);
        assertArrayEquals(der, out.toByteArray());

        AsnSequenceArray parsed = (AsnSequenceArray) new DerParser(new ByteArrayInputStream(der)).readObject();
        assertEquals(2, parsed.count);
        TaggedValue version = (TaggedValue) parsed.getObjectAt(0);
        assertArrayEquals(bytes(2), Asn1Integer.getInstance(version.inner).bytes);
        TaggedValue negoTokens = (TaggedValue) parsed.getObjectAt(1);
        assertEquals(1, negoTokens.tag);
        AsnSequenceArray list = (AsnSequenceArray) AsnSequenceArray.fromTagged(negoTokens).getObjectAt(0);
        AsnSequenceArray item = (AsnSequenceArray) list.getObjectAt(0);
        assertArrayEquals(bytes(1, 2, 3), Asn1ByteString.getInstance(item.getObjectAt(0)).getOctets());
    }

    @Test
    public void longAndIndefiniteLengthsAreRead() throws IOException {
        byte[] der = new byte[3 + 200];
        der[0] = 0x04;
        der[1] = (byte) 0x81;
        der[2] = (byte) 200;
        der[202] = 7;
        assertEquals(7, ((DEROctetString) new DerParser(der).parse()).getOctets()[199]);

        // BER: constructed SEQUENCE of indefinite length holding a BIT STRING with 0 unused bits
        byte[] ber = bytes(0x30, 0x80, 0x03, 0x03, 0x00, 0xab, 0xcd, 0x00, 0x00);
        AsnSequenceArray sequence = (AsnSequenceArray) new DerParser(ber).parse();
        assertArrayEquals(bytes(0xab, 0xcd), ((BitString) sequence.getObjectAt(0)).data);
    }

    @Test(expected = IOException.class)
    public void truncatedValueFails() throws IOException {
        new DerParser(bytes(0x04, 0x05, 0x01, 0x02)).parse();
    }
}
