/*
 * Parses an RSA public key blob into a BigInteger modulus and exponent. It checks the magic value
 * and that the key and bit lengths agree before copying the little-endian key bytes.
 */
package com.fenreto.rdplib.security;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.Utilities;

import java.math.BigInteger;

public class RsaPublicKey {
	BigInteger mModulus;
	BigInteger mExponent;
	int keylen_without_padding = 0;
	public static final int RSA_PUBLIC_KEY_MAGIC_VALUE = 0x31415352;
	public static final int RSA_KEY_MODULUS_PADDING_SIZE = 8;

	public int Extract(ReceivingBuffer buffer, int offset,
			int length) throws RdplibException {
		int new_offset = offset;
		new_offset += 2;
		int magic = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		if (RSA_PUBLIC_KEY_MAGIC_VALUE != magic) {
			throw new RdplibException(
					"Incorrect magic value for RSA public key: " + magic);
		}
		// The stored key length includes eight padding bytes after the modulus, and what remains
		// must lie between zero and the caller's length.
		keylen_without_padding = buffer.get32LsbFirst(new_offset)
				- RSA_KEY_MODULUS_PADDING_SIZE;
		new_offset += 4;
		if (keylen_without_padding < 0 || keylen_without_padding > length) {
			throw new RdplibException(
					"Incorrect RSA key length without padding: "
							+ keylen_without_padding);
		}

		int bitlen = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		// Because of integer division, a bit length of 512 to 519 matches a 64-byte modulus.
		if (keylen_without_padding != (bitlen / 8)) {
			throw new RdplibException(
					"Incorrect RSA key length without padding: "
							+ keylen_without_padding);
		}

		new_offset += 4;

		byte[] pubExp = new byte[4];
		buffer.getByteArray(new_offset, pubExp, 0, pubExp.length);
		new_offset += pubExp.length;
		// The bytes arrive least significant first, so they are reversed before building a
		// non-negative BigInteger.
		Utilities.reverse(pubExp);
		mExponent = new BigInteger(1, pubExp);

		byte[] modulus = new byte[keylen_without_padding];
		buffer.getByteArray(new_offset, modulus, 0, keylen_without_padding);
		// The padding is skipped as well, so for a 64-byte modulus the method returns offset plus
		// 94.
		new_offset = new_offset + keylen_without_padding
				+ RSA_KEY_MODULUS_PADDING_SIZE;
		Utilities.reverse(modulus);
		mModulus = new BigInteger(1, modulus);

		return new_offset;
	}
}
