/*
 * Carries out RDP standard security for an MCS connection. performSecurityExchange sends the
 * client random, encrypted with the server's public key, and derives the master secret, the
 * session key material, the MAC key and one RC4 key for each direction from both randoms. It then
 * moves RdpLayer from INITIAL to NEGOTIATION. After that, wrapPdu signs and encrypts each outgoing
 * PDU, and encrypt and decrypt run the two RC4 streams, renewing each key after 4096 uses. The
 * outgoing path (wrapPdu and encrypt) uses the two Temp digests, while the key exchange and
 * decrypt use the other pair.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.NativeRc4Algorithm;
import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.mcs.McsLayer;

import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public final class RdpSecurity {

    /**
     * Both RC4 engines are chosen the same way: native on non-TV devices, Rc4Cipher otherwise.
     */
    public RdpSecurity(McsLayer layer) throws NoSuchAlgorithmException {
        this.mcsLayer = layer;
        random = SecureRandom.getInstance("SHA1PRNG");
        sha1Digest = MessageDigest.getInstance("SHA1");
        md5Digest = MessageDigest.getInstance("MD5");
        sha1TempDigest = MessageDigest.getInstance("SHA1");
        md5TempDigest = MessageDigest.getInstance("MD5");
        this.encryptor = App.isNotTvDevice() ? new NativeRc4Algorithm() : new Rc4Cipher();
        this.decryptor = App.isNotTvDevice() ? new NativeRc4Algorithm() : new Rc4Cipher();
    }

    public LicenseLayer licenseLayer = null;
    public RdpLayer rdpLayer = null;
    public McsLayer mcsLayer = null;
    /**
     * After the exchange this holds the first 16 bytes of the session key material; keyLength
     * becomes 8 or 16, and is 0 before then.
     */
    public byte macKey[] = new byte[16];
    public int keyLength = 0;
    /**
     * Packets handled since the last key change in each direction, compared with 4096.
     */
    public int encryptCount = 0;
    public int decryptCount = 0;
    public byte[] clientRandom = new byte[32];
    
    /**
     * macKeyBase is the first outbound key and macKeyOutput the first inbound key;
     * deriveSessionKey mixes each with that direction's current key.
     */
    private byte macKeyBase[] = null;
    private byte macKeyOutput[] = null;
    private byte encryptKey[] = null;
    private byte decryptKey[] = null;
    
    public final SecureRandom random;
    public final MessageDigest sha1Digest;
    public final MessageDigest md5Digest;
    public final MessageDigest sha1TempDigest;
    public final MessageDigest md5TempDigest;
    private ByteSink encryptor;
    private ByteSink decryptor;

    private static final byte[] keyTable = { 42, 88, -31, -4, 21, -31, 45, 15,
            -3, 21, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31, 48, 17,
            2, 7, 23, 8, 25, -33, 47, 15, 11, -9, 23, -1, 12 };

    private static final int ENCRYPTION_LEVEL_NONE = 0;
    private static final int ENCRYPTION_LEVEL_LOW = 1;
    private static final int ENCRYPTION_LEVEL_CLIENT = 2;
    private static final int ENCRYPTION_LEVEL_HIGH = 3;
    private static final int ENCRYPTION_LEVEL_FIPS = 4;

    private static final int ENCRYPTION_METHOD_40BIT = 1;
    private static final int ENCRYPTION_METHOD_128BIT = 2;
    private static final int ENCRYPTION_METHOD_56BIT = 8;
    private static final int ENCRYPTION_METHOD_FIPS = 16;

    private static final int SEC_ENCRYPT = 0x08;
    private static final int SEC_INFO_PKT = 0x40;
    private static final int SEC_LICENSE_PKT = 0x80;

    public final void encrypt(byte[] data, int offset, int len) {
        // After 4096 packets the next call derives a new key, reloads the cipher with its first
        // keyLength bytes and resets the count to 0. Only then is the packet encrypted, in place,
        // since source and target are the same array and offset.
        if (4096 == encryptCount) {
            encryptKey = deriveSessionKey(macKeyBase, encryptKey, sha1TempDigest, md5TempDigest);
            encryptor.writeBytes(encryptKey, keyLength);
            encryptCount = 0;
        }

        encryptor.transferBytes(data, offset, data, offset, len);
        encryptCount++;
    }

    public final void decrypt(byte[] data, int offset, int len) {
        // Mirrors encrypt for incoming data, starting from macKeyOutput and using the non-Temp
        // digests.
        if (4096 == decryptCount) {
            decryptKey =  deriveSessionKey(macKeyOutput, decryptKey, sha1Digest, md5Digest);
            decryptor.writeBytes(decryptKey, keyLength);
            decryptCount = 0;
        }

        decryptor.transferBytes(data, offset, data, offset, len);
        decryptCount++;
    }

    public final void performSecurityExchange() throws RdplibException, InvalidKeyException, NoSuchAlgorithmException {
        GrowableByteBuffer rdpBuffer;
        int sizePos, flagsPos, endPos;

        // At encryption level NONE all key work is skipped and only the state change below runs.
        if (ENCRYPTION_LEVEL_NONE != mcsLayer.encryptionLevel) {
            random.nextBytes(clientRandom);
            rdpBuffer = new GrowableByteBuffer(128);
            byte[] encryptedClientRandom = encryptClientRandom();
            // Offsets count back from the buffer's end. The ciphertext is placed first, then the
            // 4-byte length field in front of it, then two 16-bit fields in front of that, so
            // endPos marks the start of the finished PDU.
            rdpBuffer.ensureCapacity(8 + encryptedClientRandom.length);

            /* The buffer is filled from its end, so fields are written in reverse order */
            rdpBuffer.buffer.position(rdpBuffer.buffer.capacity()
                    - (8 + encryptedClientRandom.length));

            rdpBuffer.buffer.put(encryptedClientRandom);
            sizePos = 8 + encryptedClientRandom.length + 4;
            rdpBuffer.putIntLittleEndian(sizePos, 8 + encryptedClientRandom.length);
            flagsPos = sizePos + 2;
            rdpBuffer.putShortLittleEndian(flagsPos, 0);
            endPos = flagsPos + 2;
            rdpBuffer.putShortLittleEndian(endPos, 0x0201);

            mcsLayer.sendWithHeader(mcsLayer.ioChannelId, rdpBuffer, endPos, endPos + 0);

            // This check runs only after the client random has already been sent.
            if (ENCRYPTION_METHOD_FIPS == mcsLayer.encryptionMethod) {
                throw new RdplibException("The FIPS security level is not implemented");
            }

            final byte[] serverRandom = mcsLayer.serverRandom;
            /* PreMasterSecret = First192Bits(ClientRandom) + First192Bits(ServerRandom) */
            byte preMasterSecret[] = new byte[48];
            // The first 24 bytes of each 32-byte random.
            System.arraycopy(clientRandom, 0, preMasterSecret, 0, 24);
            System.arraycopy(serverRandom, 0, preMasterSecret, 24, 24);

            /* Generate the 48-byte MasterSecret */
            byte[] masterSecret = expandKey(preMasterSecret, serverRandom, clientRandom);

            /* Generate the 48-byte SessionKeyMaterial */
            byte X[] = { 0x58 };
            byte YY[] = { 0x59, 0x59 };
            byte ZZZ[] = { 0x5A, 0x5A, 0x5A };
            byte sessionKeyMaterial[] = new byte[48];

            // Three rounds with salts of one, two and three bytes each give 16 bytes, filling all
            // 48. With the arguments as passed, the SHA-1 covers the salt, the secret, the client
            // random and then the server random, and expandKey above keeps the same order.
            final byte[] a = hashKeyMaterial(masterSecret, X, serverRandom, clientRandom, sha1Digest, md5Digest);
            System.arraycopy(a, 0, sessionKeyMaterial, 0, 16);
            final byte[] b = hashKeyMaterial(masterSecret, YY, serverRandom, clientRandom, sha1Digest, md5Digest);
            System.arraycopy(b, 0, sessionKeyMaterial, 16, 16);
            final byte[] c = hashKeyMaterial(masterSecret, ZZZ, serverRandom, clientRandom, sha1Digest, md5Digest);   
            System.arraycopy(c, 0, sessionKeyMaterial, 32, 16);

            System.arraycopy(sessionKeyMaterial, 0, macKey, 0, 16);

            /* Generate the Inbound Session Information */
            macKeyOutput = hashKeyBlock(sessionKeyMaterial, 16, serverRandom, clientRandom, md5Digest);
            /* Generate the Outbound Session Information */
            macKeyBase = hashKeyBlock(sessionKeyMaterial, 32,  serverRandom, clientRandom, md5Digest);

            // The 40-bit and 56-bit methods overwrite leading bytes of all three keys with fixed
            // values and use 8 key bytes; the 128-bit method uses 16. Any other method leaves
            // keyLength as it was.
            switch (mcsLayer.encryptionMethod) {
                case ENCRYPTION_METHOD_40BIT:
                {
                    macKey[0] = (byte) 0xd1;
                    macKey[1] = (byte) 0x26;
                    macKey[2] = (byte) 0x9e;
                    macKeyOutput[0] = (byte) 0xd1;
                    macKeyOutput[1] = (byte) 0x26;
                    macKeyOutput[2] = (byte) 0x9e;
                    macKeyBase[0] = (byte) 0xd1;
                    macKeyBase[1] = (byte) 0x26;
                    macKeyBase[2] = (byte) 0x9e;
                    keyLength = 8;
                    break;
                }
                case ENCRYPTION_METHOD_56BIT:
                {
                    macKey[0] = (byte) 0xd1;
                    macKeyOutput[0] = (byte) 0xd1;
                    macKeyBase[0] = (byte) 0xd1;
                    keyLength = 8;
                    break;
                }
                case ENCRYPTION_METHOD_128BIT:
                {
                    keyLength = 16;
                    break;
                }
            }

            // Copies, so rekeying replaces decryptKey and encryptKey while macKeyOutput and
            // macKeyBase keep the first keys that deriveSessionKey needs.
            decryptKey = new byte[16];
            System.arraycopy(macKeyOutput, 0, decryptKey, 0, 16);
            encryptKey = new byte[16];
            System.arraycopy(macKeyBase, 0, encryptKey, 0, 16);
            encryptor.writeBytes(encryptKey, keyLength);
            decryptor.writeBytes(decryptKey, keyLength);

        }

        // The state moves only from INITIAL; any other state throws an unchecked exception after
        // the keys have been set up.
        if (RdpLayer.State.INITIAL == rdpLayer.state) {
            rdpLayer.connect();
            rdpLayer.state = RdpLayer.State.NEGOTIATION;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Gets a Cipher from a static method found by reflection, whose class and method names come
     * from decodeString, and passes it the transformation string. It then runs a second reflected
     * method that takes a byte[] on that cipher. clientRandom is reversed before that call and
     * reversed back after it, so the field keeps its order for key derivation; the output is
     * reversed too.
     */
    private byte[] encryptClientRandom() throws InvalidKeyException {
        try {
            Cipher rsaCipher;
            try {
                // Raw RSA: "RSA" alone means no padding on Android but PKCS#1 padding on desktop JDKs
                Object[] args = { "RSA/ECB/NoPadding" };
                final Class<?> clazz = Class.forName(decodeString(keyTable[10] - 1, -keyTable[8], keyTable[10]).intern());
                final Method method = clazz.getMethod(decodeString(keyTable[10], keyTable[10], -keyTable[3]).intern(), String.class);
                rsaCipher = (Cipher) method.invoke(null, args);
            } catch (Throwable t) {
                // Method.invoke wraps the target's exception, so getCause passes on the exception
                // the called method threw.
                throw t.getCause();
            }
            rsaCipher.init(Cipher.ENCRYPT_MODE, mcsLayer.serverPublicKey);
            PixelConverter.reverseBytes(clientRandom);
            byte ret[];
            try {
                Object[] o2 = { clientRandom };
                final Class<?> clazz0 = Class.forName(decodeString(keyTable[10] - 1, -keyTable[8], keyTable[10]).intern());
                final Method method0 = clazz0.getMethod(decodeString(keyTable[25], keyTable[25] - 2, keyTable[25] - 2).intern(), byte[].class);
                ret = (byte[]) method0.invoke(rsaCipher, o2);
            } catch (Throwable t) {
                throw t.getCause();
            }
            PixelConverter.reverseBytes(clientRandom);
            
            PixelConverter.reverseBytes(ret);
            return ret;
        } catch (Throwable t) {
            // Passes any checked exception on unchanged, without declaring it.
            throw sneakyThrow(t);
        }
    }

    public final void wrapPdu(int channelId, GrowableByteBuffer buffer,
            int offset, int dataLength, int securityFlags) {
        try {
            int origOffset = offset;
            int flagsPos = offset;

            switch (mcsLayer.encryptionLevel) {
                case ENCRYPTION_LEVEL_NONE:
                {
                    if ((0 != (securityFlags & SEC_LICENSE_PKT))
                            || (0 != (securityFlags & SEC_INFO_PKT))) {
                        offset = offset + 2;
                        buffer.putShortLittleEndian(offset, 0);
                        flagsPos = offset + 2;
                        buffer.putShortLittleEndian(flagsPos, securityFlags);
                    }
                    break;
                }
                case ENCRYPTION_LEVEL_HIGH:
                case ENCRYPTION_LEVEL_LOW:
                case ENCRYPTION_LEVEL_CLIENT:
                {
                    final byte[] data = buffer.buffer.array();
                    byte[] signature = new byte[8];
                    final byte[] hash = saltedHash(macKey, keyLength, data, (buffer.buffer.capacity()
                            - origOffset), dataLength, sha1TempDigest, md5TempDigest);
                    System.arraycopy(hash, 0, signature, 0, 8);
                    encrypt(data, buffer.buffer.capacity() - origOffset, dataLength);
                    // The 8-byte signature goes right in front of the data, and the flag fields go
                    // in front of the signature.
                    offset = offset + 8;
                    buffer.ensureCapacity(offset);
                    buffer.buffer.position(buffer.buffer.capacity() - offset);
                    buffer.buffer.put(signature);
                    offset = offset + 2;
                    buffer.putShortLittleEndian(offset, 0);
                    flagsPos = offset + 2;
                    buffer.putShortLittleEndian(flagsPos, (securityFlags | SEC_ENCRYPT));
                    break;
                }
                case ENCRYPTION_LEVEL_FIPS:
                    throw new RdplibException("The FIPS security level is not implemented");
            }

            // The length passed is the header bytes added plus the data: 12 + dataLength when
            // encrypted, 4 + dataLength for a flagged packet at level NONE, and dataLength
            // otherwise.
            mcsLayer.sendWithHeader(channelId, buffer, flagsPos,
                    ((flagsPos - origOffset) + dataLength));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final byte[] expandKey(byte preMasterSecret[], byte clientRandom[], byte serverRandom[]) {
        // One-, two- and three-byte salts, each giving one 16-byte slice of the 48-byte result.
        byte[] X = { 0x41 };
        byte[] YY = { 0x42, 0x42 };
        byte[] ZZZ = { 0x43, 0x43, 0x43 };
        byte masterSecret[] = new byte[48];
        final byte[] a = hashKeyMaterial(preMasterSecret, X, clientRandom, serverRandom, sha1Digest, md5Digest);
        System.arraycopy(a, 0, masterSecret, 0, 16);
        final byte[] b = hashKeyMaterial(preMasterSecret, YY, clientRandom, serverRandom, sha1Digest, md5Digest);
        System.arraycopy(b, 0, masterSecret, 16, 16);
        final byte[] c = hashKeyMaterial(preMasterSecret, ZZZ, clientRandom, serverRandom, sha1Digest, md5Digest);
        System.arraycopy(c, 0, masterSecret, 32, 16);
        return masterSecret;
    }

    /* Padding constants for the hash computations */
    private static final byte ipadBytes[] = { 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36, 0x36 };
    private static final byte opadBytes[] = { 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C };

    /**
     * Resets both digests first, so shared instances can be passed in; the result is the full
     * 16-byte MD5.
     */
    public static byte[] saltedHash(byte secret[], int secretLength, byte salt[],
            int saltOffset, int len, MessageDigest shaDigest,
            MessageDigest md5Digest) {
        byte[] lengthData = new byte[4];
        // The length is little-endian, so len 300 (0x12C) gives the bytes 2C 01 00 00.
        lengthData[3] = (byte)((len >>> 24) & (0x00FF));
        lengthData[2] = (byte)((len >>> 16) & (0x0000FF));
        lengthData[1] = (byte)((len >>> 8)  & (0x000000FF));
        lengthData[0] = (byte)((len)        & (0x00000000FF));
        
        /* MD5(Secret + Pad2 + SHA1(Secret + Pad1 + Length + Data)) */

        shaDigest.reset();
        shaDigest.update(secret, 0, secretLength);
        shaDigest.update(ipadBytes, 0, 40);
        shaDigest.update(lengthData, 0, 4);
        shaDigest.update(salt, saltOffset, len);
        md5Digest.reset();
        md5Digest.update(secret, 0, secretLength);
        md5Digest.update(opadBytes, 0, 48);
        md5Digest.update(shaDigest.digest(), 0, 20);

        return md5Digest.digest();
    }

    /**
     * MAC signature of received data (MS-RDPBCGR 5.3.6.1); the salted form (5.3.6.1.1) also
     * digests the little-endian count after the data. Only the first 8 of the 16 bytes are sent.
     */
    public static byte[] computeMac(byte macKey[], int keyLength, byte data[],
            int offset, int len, int count, boolean salted) throws NoSuchAlgorithmException {
        // Fresh digests on each call keep this static method apart from any instance's digest
        // state.
        MessageDigest shaDigest = MessageDigest.getInstance("SHA1");
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        if (!salted) {
            return saltedHash(macKey, keyLength, data, offset, len, shaDigest, md5Digest);
        }
        byte[] lengthData = { (byte) len, (byte) (len >>> 8), (byte) (len >>> 16), (byte) (len >>> 24) };
        // The count uses the same little-endian layout, so count 5 gives 05 00 00 00, and it is
        // digested right after the data.
        byte[] countData = { (byte) count, (byte) (count >>> 8), (byte) (count >>> 16), (byte) (count >>> 24) };
        shaDigest.update(macKey, 0, keyLength);
        shaDigest.update(ipadBytes, 0, 40);
        shaDigest.update(lengthData, 0, 4);
        shaDigest.update(data, offset, len);
        shaDigest.update(countData, 0, 4);
        md5Digest.update(macKey, 0, keyLength);
        md5Digest.update(opadBytes, 0, 48);
        md5Digest.update(shaDigest.digest(), 0, 20);
        return md5Digest.digest();
    }

    /**
     * Needs a master secret of at least 48 bytes and randoms of at least 32 bytes. The parameter
     * named serverRandom is digested before clientRandom, and the result is 16 bytes.
     */
    private static byte[] hashKeyMaterial(byte masterSecret[], byte X[],
            byte clientRandom[], byte serverRandom[], MessageDigest shaDigest,
            MessageDigest md5Digest) {
        /* MD5(masterSecret + SHA1(X + masterSecret + serverRandom + clientRandom)) */

        shaDigest.reset();
        shaDigest.update(X, 0, X.length);
        shaDigest.update(masterSecret, 0, 48);
        shaDigest.update(serverRandom, 0, 32);
        shaDigest.update(clientRandom, 0, 32);
        md5Digest.reset();
        md5Digest.update(masterSecret, 0, 48);
        md5Digest.update(shaDigest.digest(), 0, 20);

        return md5Digest.digest();
    }

    /**
     * Reads sessionKeyMaterial[start..start+15], so start + 16 must not exceed the array length;
     * the parameter named serverRandom is digested first.
     */
    public static byte[] hashKeyBlock(byte sessionKeyMaterial[], int start,
            byte clientRandom[], byte serverRandom[], MessageDigest digest) {
        /* MD5(sessionKeyMaterial[start:start+16] + serverRandom + clientRandom) */

        digest.reset();
        digest.update(sessionKeyMaterial, start, 16);
        digest.update(serverRandom, 0, 32);
        digest.update(clientRandom, 0, 32);

        return digest.digest();
    }

    /**
     * Hashes keyLength bytes of the first and current keys with the pads, keeps the first
     * keyLength bytes of the MD5, and encrypts them with a fresh RC4 engine keyed by those same
     * bytes. It then applies the same leading-byte overrides as the exchange, so an 8-byte key
     * length yields an 8-byte key.
     */
    private byte[] deriveSessionKey(byte[] initialKey, byte[] currentSessionKey, 
            MessageDigest shaDigest, MessageDigest md5Digest) {
        
        // initialKey is the key first derived for this direction
        // currentSessionKey is the key currently used for encryption (decryption)
        shaDigest.reset();
        shaDigest.update(initialKey, 0, keyLength);
        shaDigest.update(ipadBytes, 0, 40);
        shaDigest.update(currentSessionKey, 0, keyLength);

        md5Digest.reset();
        md5Digest.update(initialKey, 0, keyLength);
        md5Digest.update(opadBytes, 0, 48);
        md5Digest.update(shaDigest.digest(), 0, 20);

        byte[] ret = new byte[keyLength];
        System.arraycopy(md5Digest.digest(), 0, ret, 0, ret.length);
        final ByteSink workSink = App.isNotTvDevice() 
                                    ? new NativeRc4Algorithm() 
                                            : new Rc4Cipher();
        workSink.writeBytes(ret, ret.length);
        byte[] ret2 = new byte[ret.length];
        workSink.transferBytes(ret, 0, ret2, 0, ret2.length);

        switch (mcsLayer.encryptionMethod) {
            case ENCRYPTION_METHOD_40BIT: {
                ret2[0] = (byte) 0xd1;
                ret2[1] = (byte) 0x26;
                ret2[2] = (byte) 0x9e;
                break;
            }
            case ENCRYPTION_METHOD_56BIT: {
                ret2[0] = (byte) 0xd1;
                break;
            }
        }
        
        return ret2;
    }
    
    /**
     * Builds val * 4 + 7 bytes: it starts at 106 - len * 3, and each next byte adds keyTable[posn]
     * - 10, with posn starting at pos * 6 + 4. The bytes become a String through the
     * String(byte[], int) constructor with high byte 0.
     */
    private static String decodeString(int len, int val, int pos) {
        int posn;
        int sl = 106 - len * 3;
        byte[] b = keyTable;
        byte[] ret = new byte[val * 4 + 7];
        int currentKey = sl;
        posn = pos * 6 + 4;
        for (int i = 0;; i++) {
            ret[i] = (byte) currentKey;
            if (i == ret.length - 1)
                break;
            currentKey = (b[posn++] + currentKey - 10);
        }
        return new String(ret, 0);
    }

    /* Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable leaves unchanged; the declared return
        // type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
