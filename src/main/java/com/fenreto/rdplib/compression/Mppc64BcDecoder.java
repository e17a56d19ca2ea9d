/*
 * Decompresses a bit-packed token stream into a sliding 64 KB history buffer, using either the 8K
 * or the 64K variant of the token format. decompress picks a matching offset and length decoder
 * pair by level, then loops: each OffsetDecoder call yields either a literal byte to append or a
 * back-reference distance, and for a back-reference a LengthDecoder call then gives the copy
 * length. Every bit comes from a BitReader, and the loop ends when BitReader throws FlIOException
 * at the end of the input. The history and its write position persist between calls, so
 * back-references can reach earlier packets until close or a packetAtFront reset.
 */
package com.fenreto.rdplib.compression;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.util.Arrays;

import unnamed.CompressionDecoder;

public final class Mppc64BcDecoder implements CompressionDecoder.LevelDecoder {
	/**
	 * Next write position in history; it carries over between decompress calls and is reset only
	 * by close or by packetAtFront.
	 */
	private int historyOffset = 0;

	/**
	 * Shared by both levels; at the 8K level, source positions wrap into 0..8191 through the mask,
	 * but writes can still run up to the full 65536 bytes.
	 */
	private final byte[] history = new byte[65536];
	
	@Override
	public final void close() {
		// Zeroing the bytes as well as the offset means later data cannot copy leftovers from an
		// earlier stream.
		historyOffset = 0;
		Arrays.fill(history, (byte)0);
	}

	@Override
	public final byte[] decompress(byte[] originalBuffer, int offset, int length, int compressionLevel, boolean packetAtFront, int[] historyOff, int[] decompressedBytes) throws RdplibException {
		OffsetDecoder offsetDecoder;
		LengthDecoder lengthDecoder;
		
		// Wraps back-reference source positions around the window: 8191 for level 0 and 65535 for
		// level 1.
		int mask;
    	switch(compressionLevel) {
    	case 0: // 8k
    		offsetDecoder = new OffsetDecoder8K();
    		lengthDecoder = new LengthDecoder8K();
    		mask = (8192) - 1;
    		break;
    	case 1: // 64k
    		offsetDecoder = new OffsetDecoder64K();
    		lengthDecoder = new LengthDecoder64K();
    		mask = (65536) - 1;
    		break;
    	default:
    		// Any other level is rejected before input is read, so the history stays untouched.
    		throw new RdplibException("Usupported compression level");
    	}

		if (packetAtFront) {
			System.out.print("Mppc64BcDecoder: PacketAtFront=" + historyOffset);
			// A packet marked to start at the front restarts output at index 0 of the history.
			historyOffset = 0;
		}
	
		// Reports to the caller where this call's output begins in the returned array.
		historyOff[0] = historyOffset;
	
		// The reader sees only length bytes starting at offset; running past them is what ends the
		// loop below.
		final BitReader bitStream = new BitReader(originalBuffer, offset, length);
		
		// decompress until the bit stream runs out
		try {
			// There is no normal exit; the loop stops only when BitReader throws FlIOException, or
			// when an RdplibException reports an overflow.
			for (;;) {
				offsetDecoder.decode(bitStream);
	
				// For literals, copyOffset holds the byte value 0..255, and the cast keeps its low
				// eight bits, so 200 is stored as the byte -56.
				if (1 == offsetDecoder.literal) {
					if (historyOffset >= history.length) {
						throw new RdplibException("History buffer overflow");
					}
					history[historyOffset++] = (byte)offsetDecoder.copyOffset;
					continue;
				}
	
				lengthDecoder.decodeLength(bitStream);
				
				int sOff = 0;
	
				// The source lies copyOffset bytes behind the write position, wrapped by the mask;
				// at level 0 with historyOffset 5 and copyOffset 10, (5 - 10) & 8191 gives 8187.
				sOff = (historyOffset - offsetDecoder.copyOffset) & mask;
				// Throws if the copy would run past the end of the buffer, measured from either
				// the destination or the source.
				if (lengthDecoder.length < 0
						|| lengthDecoder.length > history.length - historyOffset
						|| lengthDecoder.length > history.length - sOff) {
					throw new RdplibException("History buffer overflow");
				}
				// When the source starts within length bytes before the destination, the ranges
				// overlap and a forward byte-by-byte copy must reread bytes it has just written.
				// With historyOffset 10, copyOffset 1 and length 4, sOff is 9, and bytes 10..13
				// all become byte 9. System.arraycopy would copy the original source bytes as a
				// block instead.
				if ((sOff >= (historyOffset - lengthDecoder.length)) && (sOff <= historyOffset)) {
					for (int i = 0; i < lengthDecoder.length; i++)
						history[historyOffset + i] = history[sOff + i];
				} else {
					// Ranges that do not overlap in that way are copied in one block.
					System.arraycopy(history, sOff, history, historyOffset, lengthDecoder.length);
				}
				historyOffset += lengthDecoder.length;
			}
		} catch (FlIOException e) {
			// Running out of bits is the normal finish, and a token cut short by the end of input
			// adds nothing; the count covers only this call's output.
			if (decompressedBytes != null)
				decompressedBytes[0] = historyOffset - historyOff[0];
		}
		System.out.print("Mppc64BcDecoder: mHistoryOffset=" + historyOffset + ", length=" + (historyOffset-historyOff[0]));
		// Returns the live history array itself, so the next call changes it; callers read
		// decompressedBytes[0] bytes starting at historyOff[0].
		return history;
	}

	/**
	 * Offset tokens for the 8K level: prefix 0 plus 7 bits is a literal 0..127, 10 plus 7 bits a
	 * literal 128..255, 110 plus 13 bits gives 320 plus the value, 1110 plus 8 bits gives 64 plus
	 * the value, and 1111 plus 6 bits gives the value.
	 */
	final static class OffsetDecoder8K extends OffsetDecoder {
		private int value1;
		private int value2;
		private int value3;
		private int value4;

		@Override
		public final int decode(final BitReader bitStream) throws FlIOException {
			int bytesRead = 0;
	
			// Clears literal and copyOffset first, so only the branch taken below sets them.
			bytesRead += super.decode(bitStream);
	
			value1 = bitStream.readBits(1);
			if (0 == value1) {
				copyOffset = bitStream.readBits(7);
				literal = 1;
			} else {
				value2 = bitStream.readBits(1);
				if (0 == value2) {
					// OR with 0x80 moves the 7 bits into 128..255; bits 0000011 give the literal
					// 131.
					copyOffset = 0x80 | bitStream.readBits(7);
					literal = 1;
				} else {
					value3 = bitStream.readBits(1);
					if (0 == value3) {
						copyOffset = 0x140 + bitStream.readBits(13);
					} else {
						value4 = bitStream.readBits(1);
						if (0 == value4) {
							copyOffset = 0x40 + bitStream.readBits(8);
						} else {
							copyOffset = 0x0 + bitStream.readBits(6);
						}
					}
				}
			}
	
			return bytesRead;
	
		}
	}

	/**
	 * Offset tokens for the 64K level, with literals as at 8K: 110 plus 16 bits gives 2368 plus
	 * the value, 1110 plus 11 bits 320 plus it, 11110 plus 8 bits 64 plus it, and 11111 plus 6
	 * bits the value itself.
	 */
	final static class OffsetDecoder64K extends OffsetDecoder {
		private int value1;
		private int value2;
		private int value3;
		private int value4;
		private int value5;
	
		@Override
		public final int decode(final BitReader bitStream) throws FlIOException {
			int bytesRead = 0;
			bytesRead += super.decode(bitStream);
	
			value1 = bitStream.readBits(1);
			if (0 == value1) {
				copyOffset = bitStream.readBits(7);
				literal = 1;
			} else {
				value2 = bitStream.readBits(1);
				if (0 == value2) {
					copyOffset = 0x80 | bitStream.readBits(7);
					literal = 1;
				} else {
					value3 = bitStream.readBits(1);
					if (0 == value3) {
						copyOffset = 0x0940 + bitStream.readBits(16);
					} else {
						value4 = bitStream.readBits(1);
						if (0 == value4) {
							copyOffset = 0x0140 + bitStream.readBits(11);
						} else {
							value5 = bitStream.readBits(1);
							if (0 == value5) {
								copyOffset = 0x40 + bitStream.readBits(8);
							} else {
								copyOffset = bitStream.readBits(6);
							}
						}
					}
				}
			}
	
			return bytesRead;
	
		}
	}

	/**
	 * literal is 1 when copyOffset is a byte to append, and 0 when it is a back-reference
	 * distance.
	 */
	static class OffsetDecoder {
		int literal;
		int copyOffset;
		
		public int decode(final BitReader bitStream) throws FlIOException {
			literal = 0;
			copyOffset = 0;
					
			return 0;
		}
	}

	/**
	 * A run of k one-bits ended by a zero selects the length class. k = 0 gives 3; otherwise the
	 * next k + 1 bits are added to 2 to the power k + 1, so 10 followed by 11 gives 4 + 3 = 7. The
	 * longest length is 8191.
	 */
	static final class LengthDecoder8K extends LengthDecoder {
		private int value1;
		private int value2;
		private int value3;
		private int value4;
		private int value5;
		private int value6;
		private int value7;
		private int value8;
		private int value9;
		private int value10;
		private int value11;
		private int value12;
	
		@Override
		public final int decodeLength(final BitReader bitStream) throws FlIOException {
			int bytesRead = 0;
	
			bytesRead += super.decodeLength(bitStream);
	
			value1 = bitStream.readBits(1);
			if (0 == value1) {
				length = 3;
			} else {
				value2 = bitStream.readBits(1);
				if (0 == value2) {
					length = 4 + bitStream.readBits(2);
				} else {
					value3 = bitStream.readBits(1);
					if (0 == value3) {
						length = 8 + bitStream.readBits(3);
					} else {
						value4 = bitStream.readBits(1);
						if (0 == value4) {
							length = 16 + bitStream.readBits(4);
						} else {
							value5 = bitStream.readBits(1);
							if (0 == value5) {
								length = 32 + bitStream.readBits(5);
							} else {
								value6 = bitStream.readBits(1);
								if (0 == value6) {
									length = 64 + bitStream.readBits(6);
								} else {
									value7 = bitStream.readBits(1);
									if (0 == value7) {
										length = 128 + bitStream.readBits(7);
									} else {
										value8 = bitStream.readBits(1);
										if (0 == value8) {
											length = 256 + bitStream.readBits(8);
										} else {
											value9 = bitStream.readBits(1);
											if (0 == value9) {
												length = 512 + bitStream.readBits(9);
											} else {
												value10 = bitStream.readBits(1);
												if (0 == value10) {
													length = 1024 + bitStream.readBits(10);
												} else {
													value11 = bitStream.readBits(1);
													if (0 == value11) {
														length = 2048 + bitStream.readBits(11);
													} else {
														value12 = bitStream.readBits(1);
														if (0 == value12) {
															length = 4096 + bitStream.readBits(12);
														} else {
															// Twelve one-bits leave length at 0 and set end;
															// decompress then copies nothing and reads the next
															// token.
															end = 1;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
	
			return bytesRead;
	
		}
	}

	/**
	 * Extends the 8K scheme to 14 one-bits, whose class is 32768 plus a 15-bit value, at most
	 * 65535; fifteen one-bits set end.
	 */
	static final class LengthDecoder64K extends LengthDecoder {
		private int value1;
		private int value2;
		private int value3;
		private int value4;
		private int value5;
		private int value6;
		private int value7;
		private int value8;
		private int value9;
		private int value10;
		private int value11;
		private int value12;
		private int value13;
		private int value14;
		private int value15;
	
		@Override
		public final int decodeLength(final BitReader bitStream) throws FlIOException {
			int bytesRead = 0;

			bytesRead += super.decodeLength(bitStream);
	
			value1 = bitStream.readBits(1);
			if (0 == value1) {
				length = 3;
			} else {
				value2 = bitStream.readBits(1);
				if (0 == value2) {
					length = 4 + bitStream.readBits(2);
				} else {
					value3 = bitStream.readBits(1);
					if (0 == value3) {
						length = 8 + bitStream.readBits(3);
					} else {
						value4 = bitStream.readBits(1);
						if (0 == value4) {
							length = 16 + bitStream.readBits(4);
						} else {
							value5 = bitStream.readBits(1);
							if (0 == value5) {
								length = 32 + bitStream.readBits(5);
							} else {
								value6 = bitStream.readBits(1);
								if (0 == value6) {
									length = 64 + bitStream.readBits(6);
								} else {
									value7 = bitStream.readBits(1);
									if (0 == value7) {
										length = 128 + bitStream.readBits(7);
									} else {
										value8 = bitStream.readBits(1);
										if (0 == value8) {
											length = 256 + bitStream.readBits(8);
										} else {
											value9 = bitStream.readBits(1);
											if (0 == value9) {
												length = 512 + bitStream.readBits(9);
											} else {
												value10 = bitStream.readBits(1);
												if (0 == value10) {
													length = 1024 + bitStream.readBits(10);
												} else {
													value11 = bitStream.readBits(1);
													if (0 == value11) {
														length = 2048 + bitStream.readBits(11);
													} else {
														value12 = bitStream.readBits(1);
														if (0 == value12) {
															length = 4096 + bitStream.readBits(12);
														} else {
															value13 = bitStream.readBits(1);
															if (0 == value13) {
																length = 8192 + bitStream.readBits(13);
															} else {
																value14 = bitStream.readBits(1);
																if (0 == value14) {
																	length = 16384 + bitStream.readBits(14);
																} else {
																	value15 = bitStream.readBits(1);
																	if (0 == value15) {
																		length = 32768 + bitStream.readBits(15);
																	} else {
																		end = 1;
																	}

																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			return bytesRead;

		}
	}

	/**
	 * decodeLength here resets length and end to 0 before subclasses read their bits.
	 */
	static class LengthDecoder {
		int length;
		int end;
		
		public int decodeLength(BitReader bitStream) throws FlIOException {
			length = 0;
			end = 0;
			
			return 0;
		}
	}

	/**
	 * Raised by BitReader; decompress treats it as the end of input, not as an error.
	 */
	static class FlIOException extends IOException {
	    private static final long serialVersionUID = -1457198933448558584L;

		private static int reasonCount = 10;
		/** Reaches the end of the data */
		private static int eosIo = 0;
		/** Low level System I/O error */
		private static int systemIoError = 5;
		/** Invalid bit size for read operation */
		public static int invalidBitSize = 7;
		public static int notEnoughData = 8;
		/** Unknown error occured */
		private static int unknownError = 9;

	    /**
	     * Indexed by reason code; the constructor clamps codes of 10 or more to index 9.
	     */
	    private static String[] reasonMessages = { //
				/* 0 */"End of Data", //
				/* 1 */"Invalid Alignment", //
				/* 2 */	"Read I/O Failed", //
				/* 3 */	"Write I/O Failed", //
				/* 4 */	"File Open Failed", //
				/* 5 */	"System I/O Error", //
				/* 6 */	"Invalid Input Type", //
				/* 7 */	"Invalid bit size", //
				/* 8 */	"Not enough data", //
				/* 9 */	"Unknown Error" };

		private int reason = unknownError;
		
		private String system_error_msg = "";

		/**
		 * Creates a new FlIOException with the given reason index.
		 * 
		 * @param reason
		 *            the reason for the exception.
		 */
		public FlIOException(int reason) {
			// Codes at or above reasonCount map to the last entry, so a code of 12 reports Unknown
			// Error.
			super(reasonMessages[(reason >= reasonCount) ? reasonCount - 1
					: reason]);
			this.reason = (reason >= reasonCount) ? reasonCount - 1 : reason;
		}

		/**
		 * Returns a String representing this FlIOException.
		 * 
		 * @return the String description of this exception.
		 * @see java.lang.Throwable#toString()
		 */
		@Override
		public String toString() {

			// Only reason 5, a system I/O error, appends the extra message.
			if (reason == systemIoError) {
				return super.toString() + "\n" + system_error_msg;
			}

			return super.toString();

		}
	}

	/**
	 * Reads fields of up to 32 bits from a byte range, most significant bit first.
	 */
	final static class BitReader {
		private static int maxReadBits = 32;

		/**
		 * bitMasks[n] keeps the low n bits; index 8 is 0xFF, which strips sign extension from
		 * Java's signed bytes.
		 */
		private static int[] bitMasks = { 0x0, 0x1, 0x3, 0x7, // start 0
				0xF, 0x1F, 0x3F, 0x7F, // start 4
				0xFF, 0x1FF, 0x3FF, 0x7FF, // start 8
				0xFFF, 0x1FFF, 0x3FFF, 0x7FFF, // start 12
				0xFFFF, 0x1FFFF, 0x3FFFF, 0x7FFFF, // start 16
				0xFFFFF, 0x1FFFFF, 0x3FFFFF, 0x7FFFFF, // start 20
				0xFFFFFF, 0x1FFFFFF, 0x3FFFFFF, 0x7FFFFFF, // start 24
				0xFFFFFFF, 0x1FFFFFFF, 0x3FFFFFFF, 0x7FFFFFFF, // start 28
				0xFFFFFFFF // start 32
		};

		private int sumBits;
		/**
		 * Size of the readable range in bytes from dataIdx, so the reader holds end * 8 bits.
		 */
		private final int end;
		private int bitIdx;

		private final byte[] data;
		private final int dataIdx;

		/**
		 * Construct a data reader to operate on the given array.
		 * 
		 * @param dataBuffer
		 *            the array.
		 */
		public BitReader(final byte[] dataBuffer, int off, int len) {
			end = len; // set read end position
			bitIdx = 0; // set current read position for bits
			data = dataBuffer; // set internal copy of the array
			dataIdx = off; // set data idx
		}

		/**
		 * Read data from the bit stream.
		 * 
		 * @param nBits
		 *            the number of bits to read into v
		 * @return the bits read.
		 * @throws FlIOException
		 *             if an error is encountered during read.
		 */
		public final int readBits(int nBits) throws FlIOException {
			int v;
			// A zero-bit read returns 0 without checking the range or moving the position.
			if (nBits == 0) {
				v = 0;
			} else if ((nBits <= maxReadBits) && (nBits > 0)) {

				// check limits
				if (bitIdx + nBits > (end << 3)) {
					// A read that would cross the end throws, and bitIdx stays where it was.
					throw new FlIOException(FlIOException.eosIo);
				}
				// check if enough data available
				if (((end << 3) - bitIdx) < nBits) {
					throw new FlIOException(FlIOException.notEnoughData);
				}

				int firstU8Idx = bitIdx >>> 3; // /8
				int lastU8Idx = ((bitIdx + nBits - 1) >>> 3); // /8

				// bits remaining in first byte
				int nBitsFirst = 8 - (bitIdx % 8);

				// Fast path when the field lies within the current byte. At bitIdx 3, a 4-bit read
				// has nBitsFirst 5 and shifts the byte right by 1 before masking.
				if (nBitsFirst >= nBits) {
					// all data in first byte
					v = (int) ((data[dataIdx + firstU8Idx] >> (nBitsFirst - nBits))
							& bitMasks[nBits]);
				} else {
					// remaining bits in last byte
					int nBitsLast = (bitIdx + nBits) % 8;

					// bits of first byte
					v = (int) ((data[dataIdx + firstU8Idx] & bitMasks[nBitsFirst]) | 0);
					// After the low nBitsFirst bits of the first byte, whole middle bytes are
					// appended 8 bits at a time; a 20-bit read at bitIdx 4 takes 4 bits, one full
					// byte, then all 8 bits of the last byte.
					for (int i = firstU8Idx + 1; i < lastU8Idx; ++i) {
						v = (int) ((v << 8) | (data[dataIdx + i] & bitMasks[8]));
					}

					// last Byte
					if (nBitsLast > 0) {
						// Takes the top nBitsLast bits of the last byte; reading 3 bits at bitIdx
						// 6 gives the low 2 bits of byte 0 and then the top bit of byte 1. If the
						// field ends on a byte boundary, nBitsLast is 0 and the whole last byte is
						// used.
						v = (int) ((v << nBitsLast) | ((data[dataIdx + lastU8Idx] >> (8 - nBitsLast)) & bitMasks[nBitsLast]));
					} else {
						v = (int) ((v << 8) | ((data[dataIdx + lastU8Idx] & bitMasks[8])));
					}
				}

			} else {
				throw new FlIOException(FlIOException.invalidBitSize);
			}

			// The position advances only here, after every failure path has already thrown.
			bitIdx += nBits;
			sumBits += nBits;

			return v;
		}
	}
}
