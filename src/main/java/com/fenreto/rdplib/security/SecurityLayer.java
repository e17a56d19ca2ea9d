/*
 * Handles the security layer of an RDP client connection, sitting between the MCS layer below and
 * the RDP and licensing layers above. On connect, when encryption is on, it makes a client random,
 * sends it RSA-encrypted under the server's public key, and derives a MAC key and the RC4 send and
 * receive keys from both randoms. Outgoing data gets an 8-byte MAC over the plaintext, is
 * encrypted in place and gains a security header. Incoming data loses its header, is decrypted and
 * MAC-checked, then goes to licensing or RDP. Each RC4 key is refreshed every 4096 packets in its
 * direction, and the digest objects are shared, so calls must not overlap.
 */
package com.fenreto.rdplib.security;

import com.fenreto.rdplib.BasicSecurityHeader;
import com.fenreto.rdplib.ClientAutoReconnectPacket;
import com.fenreto.rdplib.NativeRc4Algorithm;
import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;
import com.fenreto.rdplib.ServerAutoReconnectPacket;
import com.fenreto.rdplib.Utilities;
import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.mcs.TsUdCsCore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.cert.CertificateException;

public class SecurityLayer {
    public static final String HMAC_MD5_ALGORRITHM = "HMacMD5";
    public static final int SERVER_RANDOM_LEN = 32;
    public static final int CLIENT_RANDOM_LENGTH = 32;
    /**
     * Inner pad for the MAC and the key update: 40 bytes of 0x36, hashed into SHA-1 right after
     * the key.
     */
    private static final byte[] pad0x36 = { 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
            0x36
    };
    /**
     * Outer pad: 48 bytes of 0x5C, hashed into MD5 after the key and before the SHA-1 digest.
     */
    private static final byte[] pad0x5C = { 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
            0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C
    };
    // 40-bit | 128-bit | 56-bit
    public static final int mSupportedEncryptionMethods = 11;
    /**
     * Used by received at encryption level 0 and for packets flagged 0x80, so it must be set
     * through setLicenseLayer before data arrives.
     */
    private LicenseLayer mLicenseLayer = null;
    /**
     * Assigned from outside; onLowerLevelConnected and received call it without a null check, so
     * it must be set first.
     */
    public RdpLayer mRdpLayer = null;
    private McsLayer mMcsLayer = null;
    /**
     * Receives the first 16 bytes of the session key blob; only the first mKeyLength bytes enter
     * each MAC.
     */
    private byte[] mMacKey = new byte[16];
    /**
     * Set to 8 for methods 1 and 8 and to 16 for method 2; it stays 0 until
     * generateNonFipsSessionKeys runs.
     */
    private int mKeyLength = 0;
    /**
     * Counts packets sent under the current encrypt key; at 4096 the next encrypt call updates the
     * key.
     */
    private int mEncryptedPacketsCounter = 0;
    private int mDecryptedPacketsCounter = 0;
    /**
     * Kept in its original byte order after the key exchange, because key derivation and the
     * auto-reconnect verifier both read it.
     */
    protected byte[] mClientRandom = new byte[CLIENT_RANDOM_LENGTH];
    /**
     * The initial keys never change during a session and are the base of every later key update.
     */
    private byte[] mInitialEncryptKey = null;
    private byte[] mInitialDecryptKey = null;
    public byte[] mCurrentEncryptKey = null;
    public byte[] mCurrentDecryptKey = null;
    public final SecureRandom mSecureRandom;
    /**
     * The receiving digests also carry all key derivation, so keys must not be derived while a
     * received packet is being checked.
     */
    public final MessageDigest mReceivingSha1;
    public final MessageDigest mReceivingMd5;
    private final MessageDigest mSendingSha1;
    private final MessageDigest mSendingMd5;
    /**
     * RC4 keeps its stream state from packet to packet, so packets must be encrypted and decrypted
     * in the same order they travel.
     */
    protected final NativeRc4Algorithm mRc4Encryptor;
    protected final NativeRc4Algorithm mRc4Decryptor;

    public SecurityLayer(McsLayer mcsLayer) throws NoSuchAlgorithmException {
        mMcsLayer = mcsLayer;
        mSecureRandom = SecureRandom.getInstance("SHA1PRNG");
        mReceivingSha1 = MessageDigest.getInstance("SHA1");
        mReceivingMd5 = MessageDigest.getInstance("MD5");
        mSendingSha1 = MessageDigest.getInstance("SHA1");
        mSendingMd5 = MessageDigest.getInstance("MD5");
        mRc4Encryptor = new NativeRc4Algorithm();
        mRc4Decryptor = new NativeRc4Algorithm();
    }

    /**
     * Zeros only the packet counters; keys and RC4 state stay as they are, so the next key update
     * comes 4096 packets after this call.
     */
    public void reset() {
        mEncryptedPacketsCounter = 0;
        mDecryptedPacketsCounter = 0;
    }

    protected void encrypt(byte[] data, int offset, int length) throws RdplibException {
        // The check runs before the transform, so 4096 packets use the current key and the 4097th
        // is the first under the new one; the counter restarts at 0 and ends at 1.
        if (4096 == mEncryptedPacketsCounter) {
            mCurrentEncryptKey = updateSessionKey(mInitialEncryptKey, mCurrentEncryptKey, mSendingSha1, mSendingMd5);
            mRc4Encryptor.init(mCurrentEncryptKey, mKeyLength);
            mEncryptedPacketsCounter = 0;
        }
        // Works in place: the output overwrites the same range of data.
        mRc4Encryptor.transform(data, offset, data, offset, length);
        mEncryptedPacketsCounter++;
    }

    public void decrypt(byte[] data, int offset, int length) throws RdplibException {
        // Mirrors encrypt with the receiving key, counter and digests, so both directions update
        // their keys at the same packet count.
        if (4096 == mDecryptedPacketsCounter) {
            mCurrentDecryptKey = updateSessionKey(mInitialDecryptKey, mCurrentDecryptKey, mReceivingSha1, mReceivingMd5);
            mRc4Decryptor.init(mCurrentDecryptKey, mKeyLength);
            mDecryptedPacketsCounter = 0;
        }
        mRc4Decryptor.transform(data, offset, data, offset, length);
        mDecryptedPacketsCounter++;
    }

    public void onLowerLevelConnected() throws IOException, RdplibException, InterruptedException, GeneralSecurityException {
        // Level 0 means no encryption, so no key exchange takes place. Otherwise the random must
        // exist before it is encrypted and sent, and the keys are derived afterwards from it and
        // the server random.
        if (0 != getEncryptionLevel()) {
            generateClientRandom();
            sendClientSecurityExchange();
            generateSessionKeys();
        }
        mRdpLayer.onLowerLevelConnected();
    }

    /**
     * Builds the client security exchange. The offset after each field is the total size so far,
     * so a 64-byte encrypted random gives a length field of 72, an offset of 76 before the header,
     * and the whole size is sent on the I/O channel.
     */
    protected void sendClientSecurityExchange() throws IOException, RdplibException, InterruptedException, GeneralSecurityException {
        SendingBuffer buffer = SendingBuffer.allocatedDefault();
        final int old_offset = 0;
        int new_offset = old_offset;
        byte[] encryptedClientRandom = encryptClientRandom();
        // the encrypted client random is followed by 8 bytes of padding
        new_offset = encryptedClientRandom.length + 8;
        buffer.setByteArray(new_offset, encryptedClientRandom);
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, encryptedClientRandom.length + 8);
        new_offset = BasicSecurityHeader.Apply(buffer, new_offset, 513);
        mMcsLayer.Send(getIoChannelId(), buffer, new_offset, new_offset - old_offset);
    }

    protected void generateClientRandom() {
        mSecureRandom.nextBytes(mClientRandom);
    }

    /**
     * Java's RSA reads its input and writes its output with the most significant byte first, while
     * this value travels least significant byte first. So the random is reversed around doFinal
     * and then put back, keeping mClientRandom in its original order, and the result is reversed
     * as well.
     */
    protected byte[] encryptClientRandom() throws GeneralSecurityException {
        Cipher mRsa = Cipher.getInstance("RSA");
        mRsa.init(Cipher.ENCRYPT_MODE, getServerRSAPublicKey());
        Utilities.reverse(mClientRandom);
        byte[] encryptedClientRandom = mRsa.doFinal(mClientRandom);
        Utilities.reverse(mClientRandom);
        Utilities.reverse(encryptedClientRandom);
        return encryptedClientRandom;
    }

    public void send(int channelId, SendingBuffer buffer, int offset, int length, int flags) throws IOException, RdplibException,
            InterruptedException {
        // new_offset ends up as the payload offset plus any MAC and header bytes, and the length
        // passed to MCS is those added bytes plus the payload length.
        int old_offset = offset;
        int new_offset = old_offset;
        switch(getEncryptionLevel()) {
        case 1:
        case 2:
        case 3:
            byte[] mac = new byte[8];
            // The MAC is taken over the plaintext before encryption, and only the first 8 of the
            // 16 MD5 bytes are kept. The data starts at capacity minus offset, so offsets here
            // count back from the end of the buffer.
            System.arraycopy(calculateNonFipsMac(mMacKey, mKeyLength, buffer.getArray(), buffer.getCapacity() - new_offset, length, mSendingSha1, mSendingMd5), 0,
                    mac, 0, mac.length);
            encrypt(buffer.getArray(), buffer.getCapacity() - new_offset, length);
            new_offset = new_offset + mac.length;
            buffer.setByteArray(new_offset, mac);
            // Flag 8 tells the receiver that a MAC and an encrypted payload follow the header;
            // received tests the same bit.
            flags |= 8;
            new_offset = BasicSecurityHeader.Apply(buffer, new_offset, flags);
            break;
        case 4:
            throw new RdplibException("The FIPS security level is not implemented");
        case 0:
            // At level 0 a header is added only when flag 0x80 or 0x40 is set; other packets go
            // out without one.
            if ((flags & 0x80) != 0 || (flags & 0x40) != 0) {
                new_offset = BasicSecurityHeader.Apply(buffer, new_offset, flags);
            }
            break;
        default:
            break;
        }
        mMcsLayer.Send(channelId, buffer, new_offset, (new_offset - offset) + length);
    }

    /**
     * Strips the security layer from an incoming PDU and passes the rest upward, its length
     * reduced by the bytes consumed.
     */
    public void received(ReceivingBuffer buffer, int offset, int length, int channelId) throws RdplibException, IOException, InterruptedException,
            GeneralSecurityException, CertificateException {
        int old_offset = offset;
        int new_offset = old_offset;
        BasicSecurityHeader basicSecurityHeader = new BasicSecurityHeader();
        switch(getEncryptionLevel()) {
        case 1:
        case 2:
        case 3:
            new_offset = basicSecurityHeader.Extract(buffer, new_offset);
            // At levels 1 to 3, a packet without flag 8 is passed on with no decryption and no MAC
            // check.
            if ((basicSecurityHeader._flags & 8) != 0) {
                byte[] macReceived = new byte[8];
                buffer.getByteArray(new_offset, macReceived, 0, macReceived.length);
                new_offset = new_offset + macReceived.length;
                // Example: with length 100 and 12 bytes of header plus MAC, the 88 bytes after the
                // MAC are decrypted in place and the MAC is checked over that plaintext.
                decrypt(buffer.getArray(), new_offset, length - (new_offset - old_offset));
                byte[] macCalculated = new byte[8];
                System.arraycopy(calculateNonFipsMac(mMacKey, mKeyLength, buffer.getArray(), new_offset, length - (new_offset - old_offset), mReceivingSha1, mReceivingMd5),
                        0, macCalculated, 0, macCalculated.length);
                // A mismatch throws before the packet goes upward, even though the decrypt stream
                // has already advanced.
                if (!Arrays.equals(macReceived, macCalculated)) {
                    throw new RdplibException("Wrong MAC value recieved from the server");
                }
            }
            break;
        case 4:
            throw new RdplibException("The FIPS security level is not implemented");
        case 0:
            // Without encryption the header is present only until licensing is done; after that
            // the data starts straight with the RDP payload.
            if (!mLicenseLayer.isLicenseNegotiationComplete()) {
                new_offset = basicSecurityHeader.Extract(buffer, new_offset);
            }
            break;
        default:
            break;
        }
        // Packets with flag 0x80 go to licensing along with their flags; all others go to the RDP
        // layer.
        if ((basicSecurityHeader._flags & 0x80) != 0) {
            mLicenseLayer.Received(buffer, new_offset, length - (new_offset - old_offset), channelId, basicSecurityHeader._flags);
        }
        else {
            mRdpLayer.onReceived(buffer, new_offset, length - (new_offset - old_offset), channelId);
        }
    }

    /**
     * Uses the first 24 bytes of each random as the 48-byte pre-master secret. Salts A, BB and CCC
     * turn it into a master secret, and salts X, YY and ZZZ turn that into a 48-byte key blob.
     * Bytes 16-31 and 32-47 of the blob, each hashed with both randoms, become the initial decrypt
     * and encrypt keys.
     */
    public void generateNonFipsSessionKeys(byte[] serverRandom) {
        byte[] premasterSecret = new byte[48];
        System.arraycopy(mClientRandom, 0, premasterSecret, 0, 24);
        System.arraycopy(serverRandom, 0, premasterSecret, 24, 24);
        byte[] masterSecret = generateMasterSecret(premasterSecret, serverRandom, mClientRandom);
        byte[] saltX = new byte[] { (byte) 'X' };
        byte[] saltYY = new byte[] { (byte) 'Y', (byte) 'Y' };
        byte[] saltZZZ = new byte[] { (byte) 'Z', (byte) 'Z', (byte) 'Z' };
        byte[] sessionKeyBlob = new byte[48];
        System.arraycopy(saltedHash(masterSecret, saltX, serverRandom, mClientRandom, mReceivingSha1, mReceivingMd5), 0, sessionKeyBlob, 0, 16);
        System.arraycopy(saltedHash(masterSecret, saltYY, serverRandom, mClientRandom, mReceivingSha1, mReceivingMd5), 0, sessionKeyBlob, 16, 16);
        System.arraycopy(saltedHash(masterSecret, saltZZZ, serverRandom, mClientRandom, mReceivingSha1, mReceivingMd5), 0, sessionKeyBlob, 32, 16);
        // offset = 0, length = 16
        System.arraycopy(sessionKeyBlob, 0, mMacKey, 0, 16);
        mInitialDecryptKey = finalHash(sessionKeyBlob, 16, serverRandom, mClientRandom, mReceivingMd5);
        mInitialEncryptKey = finalHash(sessionKeyBlob, 32, serverRandom, mClientRandom, mReceivingMd5);

        // Methods 1 and 8 overwrite the leading key bytes with fixed values and use 8-byte keys,
        // while method 2 keeps 16-byte keys. Any other value leaves mKeyLength unchanged.
        switch(mMcsLayer.getEncryptionMethod()) {
        case 1:
            reduceEntropyTo40Bits(mMacKey);
            reduceEntropyTo40Bits(mInitialDecryptKey);
            reduceEntropyTo40Bits(mInitialEncryptKey);
            mKeyLength = 8;
            break;
        case 2:
            mKeyLength = 16;
            break;
        case 8:
            reduceEntropyTo56Bits(mMacKey);
            reduceEntropyTo56Bits(mInitialDecryptKey);
            reduceEntropyTo56Bits(mInitialEncryptKey);
            mKeyLength = 8;
            break;
        }
        // The full 16 bytes are copied even for 8-byte methods; only the first mKeyLength bytes
        // reach RC4 and the key-update hash.
        mCurrentDecryptKey = new byte[16];
        System.arraycopy(mInitialDecryptKey, 0, mCurrentDecryptKey, 0, 16);
        mCurrentEncryptKey = new byte[16];
        System.arraycopy(mInitialEncryptKey, 0, mCurrentEncryptKey, 0, 16);
    }

    /**
     * Joins three 16-byte salted hashes of the pre-master secret into 48 bytes, using salts A, BB
     * and CCC in that order.
     */
    public byte[] generateMasterSecret(byte[] preMasterSecret, byte[] serverRandom, byte[] clientRandom) {
        byte[] saltA = new byte[] { (byte) 'A' };
        byte[] saltBB = new byte[] { (byte) 'B', (byte) 'B' };
        byte[] saltCCC = new byte[] { (byte) 'C', (byte) 'C', (byte) 'C' };
        byte[] masterSecret = new byte[48];
        System.arraycopy(saltedHash(preMasterSecret, saltA, serverRandom, clientRandom, mReceivingSha1, mReceivingMd5), 0, masterSecret, 0, 16);
        System.arraycopy(saltedHash(preMasterSecret, saltBB, serverRandom, clientRandom, mReceivingSha1, mReceivingMd5), 0, masterSecret, 16, 16);
        System.arraycopy(saltedHash(preMasterSecret, saltCCC, serverRandom, clientRandom, mReceivingSha1, mReceivingMd5), 0, masterSecret, 32, 16);
        return masterSecret;
    }

    /**
     * Computes MD5(key, 0x5C pad, SHA-1(key, 0x36 pad, length, data)). Here key is its first
     * keyLength bytes and length is dataLength as four little-endian bytes, so 300 (0x12C) becomes
     * 2C 01 00 00.
     */
    public byte[] calculateNonFipsMac(byte[] macKey, int keyLength, byte[] data, int offset, int dataLength, MessageDigest sha1, MessageDigest md5) {
        byte[] dataLengthHeader = new byte[4];
        dataLengthHeader[3] = (byte) ((dataLength >>> 24) & 0xFF);
        dataLengthHeader[2] = (byte) ((dataLength >>> 16) & 0xFF);
        dataLengthHeader[1] = (byte) ((dataLength >>> 8) & 0xFF);
        dataLengthHeader[0] = (byte) ((dataLength >>> 0) & 0xFF);
        sha1.reset();
        sha1.update(macKey, 0, keyLength);
        sha1.update(pad0x36, 0, pad0x36.length);
        sha1.update(dataLengthHeader, 0, dataLengthHeader.length);
        sha1.update(data, offset, dataLength);
        md5.reset();
        md5.update(macKey, 0, keyLength);
        md5.update(pad0x5C, 0, pad0x5C.length);
        md5.update(sha1.digest(), 0, 20);
        return md5.digest();
    }

    /**
     * Returns MD5(secret, SHA-1(salt, secret, client random, server random)). The secret must hold
     * at least 48 bytes and each random at least 32, and both digests are reset first, which drops
     * any hash in progress on them.
     */
    public byte[] saltedHash(byte[] secret, byte[] salt, byte[] serverRandom, byte[] clientRandom, MessageDigest sha1, MessageDigest md5) {
        sha1.reset();
        sha1.update(salt, 0, salt.length);
        sha1.update(secret, 0, 48);
        sha1.update(clientRandom, 0, SERVER_RANDOM_LEN);
        sha1.update(serverRandom, 0, SERVER_RANDOM_LEN);
        md5.reset();
        md5.update(secret, 0, 48);
        md5.update(sha1.digest(), 0, 20);
        return md5.digest();
    }

    /**
     * Returns the MD5 of the 16 bytes of k starting at kPosition, followed by the client random
     * and then the server random.
     */
    public byte[] finalHash(byte[] k, int kPosition, byte[] serverRandom, byte[] clientRandom, MessageDigest md5) {
        md5.reset();
        md5.update(k, kPosition, 16);
        md5.update(clientRandom, 0, SERVER_RANDOM_LEN);
        md5.update(serverRandom, 0, SERVER_RANDOM_LEN);
        return md5.digest();
    }

    /**
     * Fixes the first three bytes, leaving five free bytes, or 40 bits, in an 8-byte key.
     */
    private void reduceEntropyTo40Bits(byte[] key) {
        key[0] = (byte) 0xD1;
        key[1] = 0x26;
        key[2] = (byte) 0x9E;
    }

    /**
     * Fixes only the first byte, leaving seven free bytes, or 56 bits, in an 8-byte key.
     */
    private void reduceEntropyTo56Bits(byte[] key) {
        key[0] = (byte) 0xD1;
    }

    /**
     * Method 16 is refused as FIPS. Otherwise the keys are derived and both RC4 streams start
     * fresh from the initial keys.
     */
    protected void generateSessionKeys() throws RdplibException {
        if (mMcsLayer.getEncryptionMethod() == 16) {
            throw new RdplibException("The FIPS security level is not implemented");
        }
        else {
            generateNonFipsSessionKeys(getServerRandom());
        }
        mRc4Encryptor.init(mCurrentEncryptKey, mKeyLength);
        mRc4Decryptor.init(mCurrentDecryptKey, mKeyLength);
    }

    /**
     * Copies the server's logon ID and sets the verifier to the HMAC-MD5 of the client random,
     * keyed by the server's random bits. It must run while mClientRandom still holds the random
     * sent in the key exchange.
     */
    public ClientAutoReconnectPacket generateClientAutoReconnectPacket(ServerAutoReconnectPacket serverAutoReconnectPacket)
            throws NoSuchAlgorithmException, InvalidKeyException {
        ClientAutoReconnectPacket clientAutoReconnectPacket = new ClientAutoReconnectPacket();
        clientAutoReconnectPacket.mLogonId = serverAutoReconnectPacket.mLogonId;
        SecretKeySpec secretKeySpec = new SecretKeySpec(serverAutoReconnectPacket.mArcRandomBits, 0, serverAutoReconnectPacket.mArcRandomBits.length,
                HMAC_MD5_ALGORRITHM);
        Mac mac = Mac.getInstance(HMAC_MD5_ALGORRITHM);
        mac.init(secretKeySpec);
        clientAutoReconnectPacket.mSecurityVerifier = mac.doFinal(mClientRandom);
        return clientAutoReconnectPacket;
    }

    /**
     * Computes SHA-1(initial, 0x36 pad, current) and then MD5(initial, 0x5C pad, that digest), and
     * keeps the first mKeyLength bytes. It then RC4-encrypts them with themselves as the key and,
     * for methods 1 and 8, reduces them like the initial keys. The result is mKeyLength bytes
     * long, not 16.
     */
    protected byte[] updateSessionKey(final byte[] mInitialKey, final byte[] mCurrentKey, final MessageDigest sha1, final MessageDigest md5)
            throws RdplibException {
        sha1.reset();
        sha1.update(mInitialKey, 0, mKeyLength);
        sha1.update(pad0x36, 0, pad0x36.length);
        sha1.update(mCurrentKey, 0, mKeyLength);
        md5.reset();
        md5.update(mInitialKey, 0, mKeyLength);
        md5.update(pad0x5C, 0, pad0x5C.length);
        md5.update(sha1.digest(), 0, 20);
        byte[] temporaryEncryptKey = new byte[mKeyLength];
        System.arraycopy(md5.digest(), 0, temporaryEncryptKey, 0, mKeyLength);
        // A separate RC4 instance leaves the session's encrypt and decrypt streams untouched.
        NativeRc4Algorithm rc4Updater = new NativeRc4Algorithm();
        rc4Updater.init(temporaryEncryptKey, mKeyLength);
        byte[] updatedKey = new byte[mKeyLength];
        rc4Updater.transform(temporaryEncryptKey, 0, updatedKey, 0, mKeyLength);
        switch(mMcsLayer.getEncryptionMethod()) {
        case 1:
            reduceEntropyTo40Bits(updatedKey);
            break;
        case 8:
            reduceEntropyTo56Bits(updatedKey);
            break;
        }
        return updatedKey;
    }

    /**
     * These accessors only delegate to the MCS layer and return whatever it currently holds.
     */
    public RSAPublicKey getServerRSAPublicKey() {
        return mMcsLayer.getServerRSAPublicKey();
    }

    public int getIoChannelId() {
        return mMcsLayer.getIoChannelId();
    }

    byte[] getServerRandom() {
        return mMcsLayer.getServerRandom();
    }

    public int getEncryptionLevel() {
        return mMcsLayer.getEncryptionLevel();
    }

    int getEncryptionMethod() {
        return mMcsLayer.getEncryptionMethod();
    }

    public int getUserChannelId() {
        return mMcsLayer.getUserChannelId();
    }

    public void setLicenseLayer(LicenseLayer licenseLayer) {
        mLicenseLayer = licenseLayer;
    }

    public TsUdCsCore getTsUdCsCore() {
        return mMcsLayer.getTsUdCsCore();
    }
}
