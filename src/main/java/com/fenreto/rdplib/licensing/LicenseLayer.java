/*
 * Runs the client side of the RDP licensing exchange: handlePacket reads each licensing message,
 * picks the branch for its type byte, and answers through sendLicensePacket, which hands the reply
 * to rdpSecurity. A LICENSE_REQUEST must come first, because it sets the public key, premaster
 * secret, client random, MAC key and license key that the challenge and license branches later use
 * for RC4 decryption and MAC checks. A license the server issues is decrypted, checked, parsed and
 * inserted into the licenses table through licenseStore's database helper. The state becomes
 * LICENSE_NEGOTIATIUON_COMPLETE after a stored license or after an error alert that carries state
 * transition 2.
 */
package com.fenreto.rdplib.licensing;

import android.content.ContentValues;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.NativeRc4Algorithm;
import com.fenreto.rdplib.RdplibException;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import junit.framework.Assert;

import unnamed.AppGlobals;
import unnamed.BlobHeader;
import unnamed.ByteSink;
import unnamed.ChallengeData;
import unnamed.ChecksummedBlob;
import unnamed.DatabaseHelper;
import unnamed.GrowableByteBuffer;
import unnamed.HandleEntry;
import unnamed.HeaderEncoder;
import unnamed.KeyMaterial;
import unnamed.LicensePacketParser;
import unnamed.LicenseRequest;
import unnamed.LicenseStore;
import unnamed.NamedEntry;
import unnamed.PayloadBuffer;
import unnamed.PixelConverter;
import unnamed.RdpSecurity;
import unnamed.ReceivingBuffer;
import unnamed.Rc4Cipher;

public final class LicenseLayer
{
	/**
	 * Byte table read only by decodeString, which rebuilds the reflection names that
	 * encryptPremasterSecret uses.
	 */
	static private final byte[] encodedData = { 59, -82, -8, 106, 21, -31, 45, 15, -3, 21, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31, 48, 17, 2, 7, 23, 8, 25, -33, 47, 15, 11, -9, 23, -1, 12 };
	
	public static enum State
	{
		INITIAL,
		LICENSE_NEGOTIATIUON_COMPLETE,
	};
	
	/**
	 * licenseContext must be exactly 16 bytes, or the constructor throws a RuntimeException. It is
	 * wrapped in a ChecksummedBlob whose checksum, -65536, is sent as the flags of a new license
	 * request and as a 32-bit field of the license info message.
	 */
	public LicenseLayer(RdpSecurity rdpSecurity, LicenseStore licenseStore, byte[] licenseContext)
	{
		if (licenseContext.length != 16) {
			throw new RuntimeException();
		}
		// init fields
		state = State.INITIAL;
		publicKey = null;
		productId = "";
		companyName = "";
		// Sized 48 and 32 here; encryptPremasterSecret and the LICENSE_REQUEST branch refill these
		// arrays in place, so the sizes fixed here are the sizes sent on the wire.
		premasterSecret = new byte[48];
		clientRandom = new byte[32];
		macKey = null;
		licenseKey = null;
		// init constructor params
		this.rdpSecurity = rdpSecurity;
		this.licenseStore = licenseStore;
		this.licenseContext = new ChecksummedBlob();
		this.licenseContext.checksum = -65536;
		this.licenseContext.data = licenseContext;
	}
	
	// GrowableByteBuffer is filled from its end: offsets count back from its capacity.
	public final void handlePacket(ReceivingBuffer buf, int offset, int length)
	{
		// Every Throwable, including checked ones and JUnit's assertion failure from the database
		// insert, leaves through rethrow unchanged and unwrapped.
		try {
		HeaderEncoder header = new HeaderEncoder();
	    int i = offset;
	    // Parse header
	    header.major = buf.buffer.get(i) & 0xFF;  i += 1;
	    header.minor = buf.buffer.get(i) & 0xFF;  i += 1;
	    buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
	    header.revision = buf.buffer.getShort(i) & 0xFFFF;  i += 2; 

	    switch (header.major) {
	        case 1:
	        {
	        	// Handle: LICENSE_REQUEST
	            LicensePacketParser licenseRequest = new LicensePacketParser();
	            licenseRequest.parse(buf, i, length);
	            // Check if RSA is supported by the server
	            boolean isRsaSupported = false;
	            // Key exchange method 1 must appear in the server's list; otherwise negotiation
	            // stops before any key material is made.
	            for (int j = 0; j < licenseRequest.keyExchangeMethods.length; j++) {
	                if (1 == licenseRequest.keyExchangeMethods[j]) {
	                    isRsaSupported = true;
	                    break;
	                }
	            }
	            if (!isRsaSupported) {
	                throw new RdplibException("Licensing negotiation failed: RSA key exchange is not supported by the server");
	            }
	            // Retrieve server's public key
	            if (licenseRequest.serverCertificate != null) {
	                this.publicKey = licenseRequest.serverCertificate.publicKey;
	            } else {
	                // Otherwise use the server key received by the MCS layer
	                this.publicKey = this.rdpSecurity.mcsLayer.serverPublicKey;
	            }
	            if (this.publicKey == null) {
	            	throw new RdplibException("Licensing negotiation failed: No RSA public key available"); 
	            }
	            // Encrypt
	            byte[] premasterSecretEncryptedWithServerPublicKey = this.encryptPremasterSecret();
	    	    // Generate client random number
	            this.rdpSecurity.random.nextBytes(this.clientRandom);
	    	    byte[] serverRandom = licenseRequest.serverRandom;
	    	    // Master secret from the premaster secret and both randoms
	    	    byte[] mastersecret = this.rdpSecurity.expandKey(this.premasterSecret, serverRandom, this.clientRandom);
	    	    // Session key blob from the master secret and both randoms
	    	    byte[] sessionKeyBlob = this.rdpSecurity.expandKey(mastersecret, this.clientRandom, serverRandom);
	    	    // The first 16 bytes are the MAC key
	    	    this.macKey = new byte[16]; 
	    	    System.arraycopy(sessionKeyBlob, 0, this.macKey, 0, 16);
	    	    // The license key is derived from the rest of the session key blob
	    		this.licenseKey = RdpSecurity.hashKeyBlock(sessionKeyBlob, 16, serverRandom, this.clientRandom, this.rdpSecurity.md5Digest);
	            // Load stored license
	            byte[] licenseBlob = this.licenseStore.getLicense(licenseRequest.licenseBlob.scopes, 
	            		                                          licenseRequest.productInfo.id, 
	            		                                          licenseRequest.productInfo.name, 
	            		                                          licenseRequest.productInfo.value);
	            // Check if license was found in store
	            boolean isLicenseFound = licenseBlob != null;
	            if (isLicenseFound) {
	            	// Create message: LICENSE_INFO
	                GrowableByteBuffer byteBuffer = new GrowableByteBuffer(128);
	                // Hardware id, leaving 16 bytes for its MAC
	                int end = this.licenseContext.writeTo(byteBuffer, 16);
	                int hwidLength = end - 16;
	            	BlobHeader blob = new BlobHeader();
	            	blob.type = 1;
	            	blob.length = hwidLength;
	            	int blobEnd = blob.write(byteBuffer, end);
	            	// MAC of the plain hardware id
	            	byteBuffer.putBytes(16, RdpSecurity.saltedHash(this.macKey, 16, byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 16), hwidLength, this.rdpSecurity.sha1Digest, this.rdpSecurity.md5Digest));
	            	ByteSink.ByteSinkNested callback = AppGlobals.callback;
	            	ByteSink cryptor;
	            	if (App.isNotTvDevice()) {
	            		cryptor = new NativeRc4Algorithm();
	            	} else {
	            		cryptor = new Rc4Cipher();
	            	}
	            	cryptor.writeBytes(this.licenseKey, 16);
	            	// Encrypt the hardware id in place
	            	cryptor.transferBytes(byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 16), byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 16), hwidLength);
		            // Add license to the buffer
	            	end = blobEnd + licenseBlob.length;
	            	byteBuffer.putBytes(end, licenseBlob);
	            	blob.type = 1;
	            	blob.length = licenseBlob.length;
	            	// Add the encrypted premaster secret
	            	end = blob.write(byteBuffer, end) + (premasterSecretEncryptedWithServerPublicKey.length + 8);
	            	byteBuffer.putBytes(end, premasterSecretEncryptedWithServerPublicKey);
	            	blob.type = 2;
	            	blob.length = premasterSecretEncryptedWithServerPublicKey.length + 8;
	            	// Add the client random
	            	end = blob.write(byteBuffer, end) + this.clientRandom.length;
	            	byteBuffer.putBytes(end, this.clientRandom);
	            	end += 4;
	            	byteBuffer.putIntLittleEndian(end, this.licenseContext.checksum);
	            	end += 4;
	            	byteBuffer.putIntLittleEndian(end, 1);
	            	// send message to the server
	            	this.sendLicensePacket(byteBuffer, end, end + 0, 18);
	            } else {
		            // Create message: NEW_LICENSE_REQUEST
            		GrowableByteBuffer byteBuffer = new GrowableByteBuffer(128);
            		LicenseRequest newLicenseRequest = new LicenseRequest();
            		// A new license request carries the same checksum, client random and encrypted
            		// premaster secret, plus the public companyName and productId, which default
            		// to empty strings.
            		newLicenseRequest.flags = this.licenseContext.checksum;
            		newLicenseRequest.signature = this.clientRandom;
            		newLicenseRequest.payload = premasterSecretEncryptedWithServerPublicKey;
            		newLicenseRequest.companyName = this.companyName;
            		newLicenseRequest.productId = this.productId;
            		int end = newLicenseRequest.writeTo(byteBuffer);
	            	// send message to the server
        			this.sendLicensePacket(byteBuffer, end, end + 0, 19);
	            }
	            break;
	        }
	        case 2:
	        {
	        	// Handle: LICENSE_PLATFORM_CHALLENGE
	        	// 1. Parse the license platform challenge
	        	KeyMaterial keyMaterial = new KeyMaterial();
	        	BlobHeader blob = new BlobHeader();
	            // Four bytes are skipped before the encrypted challenge blob; the 16 bytes after
	            // the blob are read into iv and used as the server's MAC.
	            i += 4;
	            buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
	            blob.type = buf.buffer.getShort(i) & 0xFFFF;
	            i += 2;
	            buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
	            blob.length = buf.buffer.getShort(i) & 0xFFFF;
	            i += 2;
	            keyMaterial.key = new byte[blob.length];
	            ((Buffer) buf.buffer).position(i);
	            buf.buffer.get(keyMaterial.key, 0, blob.length);
	            i += blob.length;
	            ((Buffer) buf.buffer).position(i);
	            buf.buffer.get(keyMaterial.iv, 0, 16);
	        	// 2. Decrypt the challenge with the license key
	            ByteSink.ByteSinkNested callback = AppGlobals.callback;
	            ByteSink dataSink;
	            if (App.isNotTvDevice()) {
	            	dataSink = new NativeRc4Algorithm();
	            } else {
	            	dataSink = new Rc4Cipher();
	            }
	            // Decryption is in place, so keyMaterial.key holds the plain challenge from here
	            // on and is reused as the response data.
	            dataSink.writeBytes(this.licenseKey, 16);
	            dataSink.transferBytes(keyMaterial.key, 0, keyMaterial.key, 0, keyMaterial.key.length);
	            // 3. Verify the MAC
	            byte[] hashMac = RdpSecurity.saltedHash(this.macKey, 16, keyMaterial.key, 0, keyMaterial.key.length, this.rdpSecurity.sha1Digest, this.rdpSecurity.md5Digest);
	            // The MAC is recomputed over the decrypted challenge with the MAC key from the
	            // LICENSE_REQUEST branch; if that branch never ran, macKey and licenseKey are
	            // still null.
	            if (!Arrays.equals(keyMaterial.iv, hashMac)) {
	                throw new RdplibException("Wrong MAC value recieved from the server in a licensing paltform challenge packet"); 
	            }
	            byte[] challenge = keyMaterial.key;
	            // 4. Hardware id followed by the challenge response data
		     	GrowableByteBuffer byteBuffer = new GrowableByteBuffer(128);
		     	// The hardware id goes at the tail with no reserved space, so its backward end
		     	// offset is also its length.
		     	int hwidEnd = this.licenseContext.writeTo(byteBuffer, 0);
		     	int hwidLength = hwidEnd + 0;
		     	PayloadBuffer response = new PayloadBuffer();
		     	response.challenge = challenge;
		     	response.clientType = 65280;
		     	response.detailLevel = 3;
		     	// Written backwards, the response data reads as the 16-bit values 256, clientType
		     	// 65280, detailLevel 3 and the challenge length, then the challenge.
		     	// responseLength counts those 8 bytes plus the challenge; for a 10-byte challenge
		     	// it is 18.
		     	int end = hwidEnd + response.challenge.length;
		     	byteBuffer.putBytes(end, response.challenge);
		     	end += 2;
		     	byteBuffer.putShortLittleEndian(end, response.challenge.length);
		     	end += 2;
		     	byteBuffer.putShortLittleEndian(end, response.detailLevel);
		     	end += 2;
		     	byteBuffer.putShortLittleEndian(end, response.clientType);
		     	end += 2;
		     	byteBuffer.putShortLittleEndian(end, 256);
		     	int responseLength = end - hwidEnd;
		     	// MAC over the plain response data and hardware id
		     	byte[] hashMacs = RdpSecurity.saltedHash(this.macKey, 16, byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - end, hwidLength + responseLength, this.rdpSecurity.sha1Digest, this.rdpSecurity.md5Digest);
		     	ByteSink.ByteSinkNested responseCallback = AppGlobals.callback;
		     	ByteSink cryptor;
		     	if (App.isNotTvDevice()) {
		     		cryptor = new NativeRc4Algorithm();
		     	} else {
		     		cryptor = new Rc4Cipher();
		     	}
		     	// Encrypt the response data and the hardware id separately
		     	cryptor.writeBytes(this.licenseKey, 16);
		     	cryptor.transferBytes(byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidEnd + responseLength), byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidEnd + responseLength), responseLength);
		     	// writeBytes is repeated with the license key before the hardware id, so the two
		     	// regions are passed to the cipher as two separate runs rather than one stream.
		     	cryptor.writeBytes(this.licenseKey, 16);
		     	cryptor.transferBytes(byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 0), byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 0), hwidLength);
		     	// 5. Build LICENSE_PLATFORM_CHALLENGE_RESPONSE
		     	GrowableByteBuffer messageBuffer = new GrowableByteBuffer(128);
		     	// The second buffer receives the MAC, the encrypted hardware id and the encrypted
		     	// response, copied out of the first buffer by their backward offsets, each with
		     	// its own type-1 blob header. Forward, the message reads: response blob, hardware
		     	// id blob, MAC.
		     	int messageEnd = hashMacs.length + 0;
		     	messageBuffer.putBytes(messageEnd, hashMacs);
		     	messageEnd += hwidLength;
		     	messageBuffer.putBytes(messageEnd, byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidLength + 0), hwidLength);
		     	BlobHeader messageBlob = new BlobHeader();
		     	messageBlob.type = 1;
		     	messageBlob.length = hwidLength;
		     	messageEnd = messageBlob.write(messageBuffer, messageEnd) + responseLength;
		     	messageBuffer.putBytes(messageEnd, byteBuffer.buffer.array(), byteBuffer.buffer.capacity() - (hwidEnd + responseLength), responseLength);
		     	messageBlob.type = 1;
		     	messageBlob.length = responseLength;
		     	messageEnd = messageBlob.write(messageBuffer, messageEnd);
		     	// 6. Send packet
		     	sendLicensePacket(messageBuffer, messageEnd, messageEnd + 0, 21);
	        break;
	        }
	        case 3:
	        case 4:
	        {
	        	// Handle: LICENSE/NEW_LICENSE
            	ChallengeData licensePacketInfo = new ChallengeData();
	        	BlobHeader blob = new BlobHeader();
	             buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
	             blob.type = buf.buffer.getShort(i) & 0xFFFF;
	             i += 2;
	             buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
	             blob.length = buf.buffer.getShort(i) & 0xFFFF;
	             i += 2;
	             licensePacketInfo.mac = new byte[blob.length];
	             ((Buffer) buf.buffer).position(i);
	             buf.buffer.get(licensePacketInfo.mac, 0, blob.length);
	             i += blob.length;
	             ((Buffer) buf.buffer).position(i);
	             buf.buffer.get(licensePacketInfo.key, 0, 16);
	             // Decrypt the license data with the license key
	             ByteSink.ByteSinkNested callback = AppGlobals.callback;
	             ByteSink dataSink;
	             if (App.isNotTvDevice()) {
	            	 dataSink = new NativeRc4Algorithm();
	             } else {
	            	 dataSink = new Rc4Cipher();
	             }
	             dataSink.writeBytes(this.licenseKey, 16);
	             dataSink.transferBytes(licensePacketInfo.mac, 0, licensePacketInfo.mac, 0, licensePacketInfo.mac.length);
	             // Verify the MAC
	             byte[] hashMac = RdpSecurity.saltedHash(this.macKey, 16, licensePacketInfo.mac, 0, licensePacketInfo.mac.length, this.rdpSecurity.sha1Digest, this.rdpSecurity.md5Digest);
	             // The MAC must match the decrypted license data before any of its lengths are
	             // trusted.
	             if (!Arrays.equals(licensePacketInfo.key, hashMac)) {
	                 throw new RdplibException("Wrong MAC value recieved from the server in a license info packet"); 
	             }
	             // Parse the license data and store it
     		     ReceivingBuffer licenseInfoBuffer = new ReceivingBuffer(licensePacketInfo.mac);
        		 NamedEntry licenseEntry = new NamedEntry();
        		 licenseInfoBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        		 // License data layout: a 32-bit version, then four length-prefixed fields: scope,
        		 // path, comment and content. The three text lengths include a terminator, one
        		 // byte for the ANSI scope and two for the UTF-16 path and comment.
        		 licenseEntry.type = licenseInfoBuffer.buffer.getInt(0);
        		 licenseInfoBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        		 int scopeLength = licenseInfoBuffer.buffer.getInt(4);
        		 int licenseInfoLength = licensePacketInfo.mac.length;
        		 // A scope length of 0 yields -1 and fails the check; each later field is checked
        		 // before it is read. For example, with 40 bytes of data, a path length of 30 at
        		 // offset 20 fails because 30 > 40 - 20.
        		 checkLicenseInfoLength(scopeLength - 1, 8, licenseInfoLength);
        		 licenseEntry.name = licenseInfoBuffer.getAnsiString(8, scopeLength - 1);
        		 i = scopeLength + 8;
        		 licenseInfoBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        		 int pathLength = licenseInfoBuffer.buffer.getInt(i);
        		 i += 4;
        		 checkLicenseInfoLength(pathLength, i, licenseInfoLength);
        		 // A length of 2 or less holds at most the terminator, so the field becomes an
        		 // empty string.
        		 if (pathLength > 2) {
        			 licenseEntry.path = licenseInfoBuffer.getUnicodeString(i, pathLength - 2);
        		 } else {
        			 licenseEntry.path = "";
        		 }
     			 i = i + pathLength;
        		 licenseInfoBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        		 int commentLength = licenseInfoBuffer.buffer.getInt(i);
        		 i += 4;
        		 checkLicenseInfoLength(commentLength, i, licenseInfoLength);
        		 if (commentLength > 2) {
        			 licenseEntry.comment = licenseInfoBuffer.getUnicodeString(i, commentLength - 2);
        		 } else {
        			 licenseEntry.comment = "";
        		 }
     			 i = i + commentLength;
        		 licenseInfoBuffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        		 int contentLength = licenseInfoBuffer.buffer.getInt(i);
        		 checkLicenseInfoLength(contentLength, i + 4, licenseInfoLength);
        		 licenseEntry.content = new byte[contentLength];
        		 ((Buffer) licenseInfoBuffer.buffer).position(i + 4);
        		 licenseInfoBuffer.buffer.get(licenseEntry.content, 0, contentLength);
        		 LicenseStore store = this.licenseStore;
        		 // The insert happens while this code holds the lock on the shared static
        		 // DatabaseHelper.EMPTY_ARRAY, and the database is closed in finally even when the
        		 // insert assertion fails.
        		 synchronized (DatabaseHelper.EMPTY_ARRAY) {
        			 DatabaseHelper.DatabaseWrapper database = store.dbHelper.openDatabase();
        			 try {
        				 ContentValues values = new ContentValues();
        				 values.put("scope", licenseEntry.name);
        				 values.put("version", Integer.valueOf(licenseEntry.type));
        				 values.put("company_name", licenseEntry.path);
        				 values.put("product_id", licenseEntry.comment);
        				 values.put("license_info", licenseEntry.content);
        				 // A failed insert, returning -1, fails the assertion; the outer catch
        				 // then rethrows that failure to the caller.
        				 Assert.assertTrue(-1L != database.insert("licenses", values));
        			 } finally {
        				 database.close();
        			 }
        		 }
	             this.state = State.LICENSE_NEGOTIATIUON_COMPLETE;
	             break;
	        }
	        case 255:
	        {
	        	// Handle: Errors alert
            	HandleEntry errorAlert = new HandleEntry();
                buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The first 32-bit field is the error code and the second is the state transition;
                // their field names are used as they stand.
                errorAlert.flags = buf.buffer.getInt(i);
                i += 4;
                buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
                errorAlert.size = buf.buffer.getInt(i);
                i += 4;
                // Error info blob
                errorAlert.data = new BlobHeader();
                buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
                errorAlert.data.type = buf.buffer.getShort(i) & 0xFFFF;
                i += 2;
                buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
                errorAlert.data.length = buf.buffer.getShort(i) & 0xFFFF;
                i += 2;
                // Compute the end of the packet for size verification
                int endOfPacket = i + errorAlert.data.length;
                // Ensure valid message received
                if (header.revision != endOfPacket - offset) {
                        throw new RdplibException("Incorrect message size in the licensing preamble");
                }
                // Verify the blob type
                if (errorAlert.data.length != 0) {
                    if (4 != errorAlert.data.type) {
                        throw new RdplibException("Incorrect licensing binary blob type for an ERROR_ALERT message: " + errorAlert.data.type);
                    }
                }
                switch (errorAlert.size)
                {
                	// Transition 1 always throws, so control never falls through into case 2.
                	case 1:
                	{
                        String errorMsg;
                        switch (errorAlert.flags) {
                        case 4:
                        	errorMsg = "invalid scope";
                        	break;
                        case 6:
                        	errorMsg = "the license server cannot be contacted";
                        	break;
                        case 8:
                        	errorMsg = "invalid client, server's grace period has been exceeded";
                        	break;
                        case 11:
                        	errorMsg = "invalid product id";
                        	break;                    	
                        case 12:
                        	errorMsg = "invalid message length";
                        	break;                    	
                        case 3:
                        	errorMsg = "invalid MAC";
                        	break;
                        default:
                        	errorMsg = "Unexpected error code" + errorAlert.flags;
                        }
                        throw new RdplibException("License negotiation failed: " + errorMsg);
                    }
                	case 2:
                	{
                		// Only error code 7 with transition 2 counts as success and completes
                		// negotiation without a license being stored.
                		if (7 != errorAlert.flags) {
                			throw new RdplibException("Unexpected licensing error code recrived with ST_NO_TRANSITION :" + errorAlert.flags);
                		}
                		this.state = State.LICENSE_NEGOTIATIUON_COMPLETE;
                		break;
                	}
                	default: 
                		throw new RdplibException("Unexpected state transition during license negotiation:" + errorAlert.size);
                }
    			break;
	        }  
	        default:
	             throw new RdplibException("Unexpected licensing message type: " + header.major);
	    }
		} catch (Throwable t) {
			throw rethrow(t);
		}
    }

	// Helper functions:
	private void sendLicensePacket(GrowableByteBuffer byteBuffer, int end, int messageStart, int messageType) {
		// writeHeader adds the licensing preamble in front of the message and returns its new
		// backward start. Every caller passes messageStart equal to end, so the length given to
		// wrapPdu equals start. The PDU goes to the MCS I/O channel with the value 640.
		int start = HeaderEncoder.writeHeader(byteBuffer, end, messageStart, messageType);
		this.rdpSecurity.wrapPdu(this.rdpSecurity.mcsLayer.ioChannelId, byteBuffer, start, start - end + messageStart, 640);
	}
	
	/**
	 * Fills premasterSecret with fresh random bytes and returns them encrypted with raw RSA under
	 * publicKey. The Cipher class and both method names are rebuilt by decodeString and called by
	 * reflection, and reflection errors are rethrown through their cause.
	 */
	private byte[] encryptPremasterSecret() throws Throwable {
		Cipher cipher;
		this.rdpSecurity.random.nextBytes(this.premasterSecret);
		try {
			Class<?> cipherClass = Class.forName(decodeString(encodedData[10] - 1, encodedData[10], -encodedData[8]).intern());
			cipher = (Cipher) cipherClass.getMethod(decodeString(encodedData[10], encodedData[10] + 3, encodedData[10]).intern(), String.class).invoke(null, (Object) "RSA/ECB/NoPadding");
		} catch (Throwable t) {
			throw rethrow(t.getCause());
		} 
		cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
		// Cipher reads its input as a big-endian number, so the secret is reversed for encryption,
		// restored to its stored order afterwards, and the result reversed back to little-endian
		// for the wire.
		PixelConverter.reverseBytes(this.premasterSecret);
		byte[] encrypted;
		try {
			Class<?> cipherClass = Class.forName(decodeString(encodedData[10] - 1, encodedData[10], -encodedData[8]).intern());
			encrypted = (byte[]) cipherClass.getMethod(decodeString(encodedData[25], encodedData[25] - 2, encodedData[25] - 2).intern(), byte[].class).invoke(cipher, (Object) this.premasterSecret);
		} catch (Throwable t) {
			throw rethrow(t.getCause());
		} 
		PixelConverter.reverseBytes(this.premasterSecret);
		PixelConverter.reverseBytes(encrypted);
		return encrypted;
	}
	/**
	 * Throws t unchanged whatever its checked type, because the unchecked cast to T is not
	 * enforced at run time. The RuntimeException return type exists only so that callers can write
	 * throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
	/**
	 * Rejects a field that is negative, starts outside the data, or would run past limit. The
	 * check is written as limit - offset, which cannot overflow once offset is between 0 and
	 * limit.
	 */
	private static void checkLicenseInfoLength(int length, int offset, int limit) throws RdplibException {
		if (length < 0 || offset < 0 || offset > limit || length > limit - offset) {
			throw new RdplibException("Incorrect field length in a license info packet");
		}
	}
	// Decodes a string from encodedData
	private static String decodeString(int seed, int key, int count) {
	// Builds 4 * count + 7 bytes. The first byte is 106 - 3 * seed; each next byte adds
	// encodedData[key] - 10 to the previous one, starting at index 4 + 6 * key. String(byte[],
	// int) with high byte 0 turns each byte into one char.
	byte[] buffer = new byte[4 * count + 7];
	seed = (106 - 3 * seed);
	key = 4 + 6 * key;
	for (int i = 0; i < buffer.length; i++) {
		buffer[i] = ((byte) seed);
		if (i == buffer.length - 1) {
			break;
		}
		seed = seed + encodedData[key] - 10;
		key++;
	}
	return new String(buffer, 0);
	}	
	
	private final  RdpSecurity	 rdpSecurity;
	private byte[]                    clientRandom;
	/**
	 * Public, so callers can check whether negotiation is complete; only handlePacket changes it.
	 */
	public  State                     state;
	private byte[]				      premasterSecret;
	private final ChecksummedBlob     licenseContext;
	/**
	 * Set only by the LICENSE_REQUEST branch, from the server certificate or else from the MCS
	 * layer's server key.
	 */
	private RSAPublicKey              publicKey;
	/**
	 * Both keys stay null until a LICENSE_REQUEST has been handled; the later branches depend on
	 * them.
	 */
	private  byte[]				      macKey;
	private  byte[]				      licenseKey;
	
	/**
	 * Sent only in a new license request, when no stored license matches; both start empty.
	 */
	public String productId;
	public String companyName;
	
	private LicenseStore 			  licenseStore;
}
