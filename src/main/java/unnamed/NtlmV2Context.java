/*
 * Runs the client side of an NTLMv2 authentication, then signs, seals and verifies messages with
 * the keys it derived. createNegotiateMessage must come first, because it sets the negotiatedFlags
 * that processChallenge checks against the server's reply. processChallenge parses the challenge
 * and builds the authenticate message. When the server's flags carry 0x40000000, it also derives
 * the ciphers and HMAC signing keys that sign, seal and verify rely on. sendSequence and
 * receiveSequence count outgoing and incoming signatures. Every message is assembled right-aligned
 * in a GrowableByteBuffer and copied out from its tail.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.NativeRc4Algorithm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NtlmV2Context
{
    
    /**
     * Supplies the random client challenge and the random session key. The constructor turns a
     * missing SHA1PRNG provider into a RuntimeException.
     */
    private final SecureRandom random;
    public NtlmV2Context() {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Fixed constant hashed with MD5 after the random session key to give the client signing key
     * used by sign.
     */
    private static byte[] clientSignMagic = {
        0x73, 0x65, 0x73, 0x73,
        0x69, 0x6f, 0x6e, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x74, 0x6f, 0x20, 0x63,
        0x6c, 0x69, 0x65, 0x6e,
        0x74, 0x2d, 0x74, 0x6f,
        0x2d, 0x73, 0x65, 0x72,
        0x76, 0x65, 0x72, 0x20,
        0x73, 0x69, 0x67, 0x6e,
        0x69, 0x6e, 0x67, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x6d, 0x61, 0x67, 0x69,
        0x63, 0x20, 0x63, 0x6f,
        0x6e, 0x73, 0x74, 0x61,
        0x6e, 0x74, 0x00 };

    /**
     * Fixed constant hashed with MD5 after the random session key to give the server signing key
     * used by verify.
     */
    private static byte[] serverSignMagic = {
        0x73, 0x65, 0x73, 0x73,
        0x69, 0x6f, 0x6e, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x74, 0x6f, 0x20, 0x73,
        0x65, 0x72, 0x76, 0x65,
        0x72, 0x2d, 0x74, 0x6f,
        0x2d, 0x63, 0x6c, 0x69,
        0x65, 0x6e, 0x74, 0x20,
        0x73, 0x69, 0x67, 0x6e,
        0x69, 0x6e, 0x67, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x6d, 0x61, 0x67, 0x69,
        0x63, 0x20, 0x63, 0x6f,
        0x6e, 0x73, 0x74, 0x61,
        0x6e, 0x74, 0x00 };
    
    /**
     * Fixed constant hashed with MD5 after the random session key to give the hash that keys
     * clientSealCipher.
     */
    private static byte[] clientSealMagic = {
        0x73, 0x65, 0x73, 0x73,
        0x69, 0x6f, 0x6e, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x74, 0x6f, 0x20, 0x63,
        0x6c, 0x69, 0x65, 0x6e,
        0x74, 0x2d, 0x74, 0x6f,
        0x2d, 0x73, 0x65, 0x72,
        0x76, 0x65, 0x72, 0x20,
        0x73, 0x65, 0x61, 0x6c,
        0x69, 0x6e, 0x67, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x6d, 0x61, 0x67, 0x69,
        0x63, 0x20, 0x63, 0x6f,
        0x6e, 0x73, 0x74, 0x61,
        0x6e, 0x74, 0x00 };

    /**
     * Fixed constant hashed with MD5 after the random session key to give the hash that keys
     * serverSealCipher.
     */
    private static byte[] serverSealMagic = {
        0x73, 0x65, 0x73, 0x73,
        0x69, 0x6f, 0x6e, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x74, 0x6f, 0x20, 0x73,
        0x65, 0x72, 0x76, 0x65,
        0x72, 0x2d, 0x74, 0x6f,
        0x2d, 0x63, 0x6c, 0x69,
        0x65, 0x6e, 0x74, 0x20,
        0x73, 0x65, 0x61, 0x6c,
        0x69, 0x6e, 0x67, 0x20,
        0x6b, 0x65, 0x79, 0x20,
        0x6d, 0x61, 0x67, 0x69,
        0x63, 0x20, 0x63, 0x6f,
        0x6e, 0x73, 0x74, 0x61,
        0x6e, 0x74, 0x00 };

    /**
     * Sequence number placed in the next outgoing signature; it starts at 0 and rises by one per
     * sign call.
     */
    private int sendSequence;
    /**
     * Sequence number expected in the next incoming signature; it starts at 0.
     */
    private int receiveSequence;

    private byte[] serverSigningKey;
    
    /**
     * Keyed from the server sealing hash. verify also passes each expected checksum through it, so
     * every use advances the same cipher state.
     */
    public ByteSink serverSealCipher;
    
    /**
     * Sent in the negotiate message and repeated in the authenticate message; bits 0x10 and 0x20
     * gate sign/verify and seal respectively.
     */
    public int negotiatedFlags;
    /**
     * Keyed from the client sealing hash. seal and sign both draw from this one cipher, so
     * interleaving their calls changes the bytes each produces.
     */
    private ByteSink clientSealCipher;
    private byte[] clientSigningKey;
    
    /**
     * Writes domain and workstation into a negotiate record with no extra data, and returns only
     * the bytes that record wrote.
     */
    public final byte[] createNegotiateMessage(int flags, String domain, String workstation)
    {
        
        StringPairRecord msg = new StringPairRecord();
        msg.name = domain;
        msg.altName = workstation;
        msg.extra = null;
        // Fixed flags plus the configurable ones requested by the caller
        negotiatedFlags = 519;
        negotiatedFlags |= 0x60080030 & flags;
        msg.flags = negotiatedFlags;
        GrowableByteBuffer b = new GrowableByteBuffer(128);
        int len = msg.write(b);
        byte[] send = new byte[len];
        // The record is written against the end of the buffer, so its len bytes are the tail of
        // the array.
        System.arraycopy(b.buffer.array(), b.buffer.capacity() - len, send, 0, len);
        
        return send;
        
    }

    /**
     * Returns the authenticate message for the server's challenge bytes. It throws
     * RuntimeException if the bytes do not parse to a NamedRecord, if the server cleared bit 0x200
     * or 0x1, or if it changed any configurable bit requested earlier.
     */
    public final byte[] processChallenge(byte[] bytes, String domain, String username, String password, String hostName) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException
    {
        NtlmMessage accessrights = NtlmMessage.parse(ByteBuffer.wrap(bytes));
        if (!(accessrights instanceof NamedRecord))
            throw new RuntimeException();
        NamedRecord msg = (NamedRecord)accessrights;
        
        if (0 == (msg.flags & 0x200)) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected NTLMSSP_NEGOTIATE_NTLM, received:" + NtlmMessage.flagsToString(msg.flags)); 
            throw new RuntimeException();
        }
        if (0 == (msg.flags & 1)) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected NTLMSSP_NEGOTIATE_UNICODE, received:" + NtlmMessage.flagsToString(msg.flags)); 
            throw new RuntimeException();
        }
        // Every configurable bit must echo the request exactly, so a bit the server added fails
        // just as a bit it dropped.
        if ((negotiatedFlags & 0x60080030) != (msg.flags & 0x60080030)) {
            System.err.println("NtlmV2Context.processChallenge(): Server rejected some of the configurable flags, requested:" + NtlmMessage.flagsToString(negotiatedFlags) + ", received:" + NtlmMessage.flagsToString(msg.flags)); 
            throw new RuntimeException();
        }
        
        // The blob is built once and used both in the HMAC input and as the response body, so the
        // two stay identical.
        byte[] ntlmBlob = buildNtlmV2Blob(msg);

        // Build NTLM v2 response
        MessageDigest mdUtf16le = new Md4Digest();
        byte[] passwordBytes = password.getBytes("UTF-16LE");
        // MD4 of the UTF-16LE password. Keying HMAC-MD5 with it over the identity gives one hash
        // that serves as both the NTLMv2 and the LMv2 key.
        byte[] passwordDigest = mdUtf16le.digest(passwordBytes);
        // The user name is upper-cased but the domain is not.
        byte[] identity = (username.toUpperCase() + domain).getBytes("UTF-16LE");
        byte[] response, ntlmv2Hash, lmv2Hash;
        ntlmv2Hash = lmv2Hash = hmacMd5(passwordDigest, identity);
        // Only the first 8 bytes of reserved are copied as the server challenge; a shorter array
        // makes the copy below throw.
        byte[] serverChallenge = msg.reserved;
        byte[] messageToMac = new byte[8 + ntlmBlob.length];
        System.arraycopy(serverChallenge, 0, messageToMac, 0, 8);
        System.arraycopy(ntlmBlob, 0, messageToMac, 8, ntlmBlob.length);
        // HMAC-MD5 over the challenge followed by the blob; with a 40-byte blob, the MAC input is
        // 48 bytes.
        response = hmacMd5(ntlmv2Hash, messageToMac);
        byte[] sessionBaseKey = null;
        // The session base key is computed only when the server set 0x40000000, the same test that
        // guards key exchange below.
        if (0 != (msg.flags & 0x40000000)) {
            sessionBaseKey = hmacMd5(lmv2Hash, response);
        }
        
        
        BinaryStringRecord authenticate = new BinaryStringRecord();
        // Sent as 24 zero bytes.
        authenticate.rawBytes = new byte[24];// LM response - do not use
        
        EncryptedBlock b = new EncryptedBlock();
        b.prefix = response;
        b.body = ntlmBlob;
        authenticate.entries = b;
        
        authenticate.name = domain;
        authenticate.description = username;
        authenticate.comment = hostName;
        byte[] encRandomSession = null;

        // Without this bit, the message carries no encrypted session key and none of the four keys
        // or ciphers are set.
        if (0 != (msg.flags & 0x40000000)) {
            byte[] randomSessionKey = new byte[16];// Must be random
            random.nextBytes(randomSessionKey);
            ByteSink cipher;
            // App.isNotTvDevice() selects NativeRc4Algorithm, and otherwise Rc4Cipher; either one
            // is keyed through writeBytes.
            cipher = App.isNotTvDevice() ? new NativeRc4Algorithm() : new Rc4Cipher();
            cipher.writeBytes(sessionBaseKey, sessionBaseKey.length);
            encRandomSession = new byte[16];
            // Only the encrypted copy goes into the message; the plain key stays local and feeds
            // the four MD5 derivations below.
            cipher.transferBytes(randomSessionKey, 0, encRandomSession, 0, 16);
            // Set up client cipher, server cipher, client MAC key and server MAC key
            byte[] clientSealingKey = clientSealMagic; 
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(randomSessionKey, 0, 16);
            md5.update(clientSealingKey, 0, clientSealingKey.length);
            // Each derived key is MD5 of the random session key followed by one magic constant,
            // giving 16 bytes.
            byte[] clientSealHash = md5.digest();
            
            clientSealCipher = App.isNotTvDevice() ? new NativeRc4Algorithm() : new Rc4Cipher();
            clientSealCipher.writeBytes(clientSealHash, clientSealHash.length);
            
            byte[] serverSealingKey = serverSealMagic; 
            md5 = MessageDigest.getInstance("MD5");
            md5.update(randomSessionKey, 0, 16);
            md5.update(serverSealingKey, 0, serverSealingKey.length);
            byte[] serverSealHash = md5.digest();
            
            serverSealCipher = App.isNotTvDevice() ? new NativeRc4Algorithm() : new Rc4Cipher();
            serverSealCipher.writeBytes(serverSealHash, serverSealHash.length);
            
            byte[] clientSigningKey = clientSignMagic;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(randomSessionKey, 0, 16);
            md5.update(clientSigningKey, 0, clientSigningKey.length);
            this.clientSigningKey = md5.digest();

            byte[] serverSigningKey = serverSignMagic;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(randomSessionKey, 0, 16);
            md5.update(serverSigningKey, 0, serverSigningKey.length);
            this.serverSigningKey = md5.digest();
            
            
            
            
        }
        // Null when no key exchange took place.
        authenticate.tailBytes = encRandomSession;
        authenticate.flags = negotiatedFlags;
        authenticate.reservedBytes = null;
        authenticate.extraBytes = null;
        GrowableByteBuffer buff = new GrowableByteBuffer(128);
        int rc = authenticate.write(buff);
        byte[] toSend = new byte[rc];
        // Copies the written message from the end of the buffer.
        System.arraycopy(buff.buffer.array(),buff.buffer.capacity() - rc, toSend, 0, rc);
        return toSend;
    }

    /**
     * The timestamp comes from the last LongValueBlock among the server's pairs; when none is
     * present, or its value is 0, the local clock is used.
     */
    private byte[] buildNtlmV2Blob(NamedRecord msg) {
        long timestamp = 0l;
        for(AvIdBlock child : msg.children) {
            if (child instanceof LongValueBlock) {
                timestamp = ((LongValueBlock)child).longValue;
            }
        }
        if (timestamp == 0l) {
            // Unix milliseconds are shifted to the 1601 epoch and scaled to 100-nanosecond ticks,
            // so 0 ms gives 116444736000000000.
            timestamp = (System.currentTimeMillis() + 11644473600000l) * 10000; // Microsoft time
        }
        ChannelPayload ntlmv2blob = new ChannelPayload();
        ntlmv2blob.timestamp = timestamp;
        // Client challenge: 8 random bytes
        byte[] clientChallenge = new byte[8]; 
        random.nextBytes(clientChallenge);
        ntlmv2blob.data = clientChallenge;
        // Server's AV pairs followed by a padding block
        ArrayList<AvIdBlock> children = new ArrayList<AvIdBlock>();
        // Copies every server pair in order, then appends one PaddingBlock2 after them.
        for(AvIdBlock child : msg.children) {
            children.add(child);
        }
        children.add(new PaddingBlock2());
        ntlmv2blob.segments = children.toArray(new AvIdBlock[0]);
        
        GrowableByteBuffer buff = new GrowableByteBuffer(128);
        int rc = ntlmv2blob.write(buff);
        byte[] blob = new byte[rc];
        System.arraycopy(buff.buffer.array(),buff.buffer.capacity() - rc, blob, 0, rc);
        return blob;
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        // The whole key array is used, so the 16-byte keys derived above give 16-byte HMAC keys.
        SecretKeySpec spec = new SecretKeySpec(key, 0, key.length, "HMacMD5");
        Mac mac = Mac.getInstance("HMacMD5");
        mac.init(spec);
        mac.update(data);
        return mac.doFinal();
    }

    /**
     * Produces the 8-byte checksum: HMAC-MD5 of the 4-byte sequence number and then the message
     * slice, with its first 8 bytes passed through cipher, which advances that cipher's state.
     */
    private static byte[] computeChecksum(byte[] signingKey, ByteSink cipher, byte[] message, int offset, int len, int sequenceNumber) throws InvalidKeyException, NoSuchAlgorithmException {
        // Sequence number, least significant byte first
        byte[] seq = new byte[] {
            (byte)((sequenceNumber) & 0xff), 
            (byte)((sequenceNumber >>> 8) & 0xff), 
            (byte)((sequenceNumber >>> 16) & 0xff),
            (byte)((sequenceNumber >>> 24) & 0xff)};
        // Sequence number 258 yields bytes 02 01 00 00 ahead of the message.
        SecretKeySpec key = new SecretKeySpec(signingKey, 0, signingKey.length, "HMacMD5");
        Mac mac = Mac.getInstance("HMacMD5");
        mac.init(key);
        mac.update(seq);
        mac.update(message, offset, len);
        byte[] hash = mac.doFinal();
        // Transforms the first 8 bytes in place; only those are kept, and the other 8 bytes of the
        // digest are dropped.
        cipher.transferBytes(hash, 0, hash, 0, 8);
        byte[] sig = new byte[8];
        System.arraycopy(hash, 0, sig, 0, 8);
        return sig;
    }
    
    
    
    /**
     * Requires bit 0x20. encMessage must hold at least 16 + mlen bytes, and its first 16 bytes are
     * left for the signature from sign.
     */
    public final void seal(byte[] message, byte[] encMessage, int mlen) {
        if (0 == (negotiatedFlags & 0x20)) {
            System.err.println("Request to encrypt when the sealing was not negotiated");
            throw new RuntimeException();
        }

        // Encrypt the message after the 16-byte signature
        clientSealCipher.transferBytes(message, 0, encMessage, 16, mlen);
    }

    /**
     * Requires bit 0x10 and the client keys set by processChallenge, and returns a 16-byte
     * little-endian signature.
     */
    public final byte[] sign(byte[] message, int offset, int len) throws InvalidKeyException, NoSuchAlgorithmException {
        if (0 == (negotiatedFlags & 0x10)) {
            System.err.println("Request to sign when the signing was not negotiated");
            throw new RuntimeException();
        }

        // Sign message parts
        byte[] sign = computeChecksum(clientSigningKey, clientSealCipher, message, offset, len, sendSequence);

        byte[] sig = new byte[16];
        ByteBuffer sigbuf = ByteBuffer.wrap(sig);
        sigbuf.order(ByteOrder.LITTLE_ENDIAN);
        sigbuf.putInt(1); // Signature version (always 1)
        sigbuf.put(sign, 0, 8); // long verifier
        sigbuf.putInt(sendSequence); // Sequence number used when signing message
            
        // Increment outgoing sequence number after signing
        sendSequence++;
        return sig;
    }
    
    /**
     * Reads 16 bytes from sig's current position using sig's own byte order: the version, the
     * 8-byte checksum, then the sequence number.
     */
    public final void verify(byte[] message, int offset, int len, ByteBuffer sig) throws GeneralSecurityException {
        if (0 == (negotiatedFlags & 0x10)) {
            System.err.println("Request to verify signature when the signing was not negotiated");
            throw new RuntimeException();
        }
        int signVersion = sig.getInt();
        if (signVersion != 1) {
            throw new GeneralSecurityException("NTLM signature version has unsupported version:" + signVersion);
        }
        byte[] receivedHash = new byte[8]; 
        sig.get(receivedHash, 0, 8); // long verifier
                        
        int sequence = sig.getInt(); // Sequence number used when signing message
        // receiveSequence advances whenever this comparison runs, even when it fails, so later
        // calls expect the next number.
        if (sequence != receiveSequence++) {
            throw new GeneralSecurityException("NTLM signature sequence number is out of order:" + sequence);
        }
        // Computing the expected checksum advances serverSealCipher by 8 bytes.
        if (!Arrays.equals(computeChecksum(serverSigningKey, serverSealCipher, message, offset, len, sequence), receivedHash)) {
            throw new GeneralSecurityException("NTLM signed message has invalid signature");
        }
    }
}
