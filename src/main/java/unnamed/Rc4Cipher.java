package unnamed;

public final class Rc4Cipher implements ByteSink // RC4 stream cipher
{
	// An RC4 state table essentially consists of a permutation of the possible 256 8-bit
	// values and two 8-bit indices "i" and "j"

	private int[] stateTable;
	private int indexI;
	private int indexJ;

	public Rc4Cipher()
	{
		stateTable = new int[256];

		indexI = 0;
		indexJ = 0;
	}

	/** RC4 key schedule: initializes the state table from the first keyLen bytes of key.
	 */
	@Override
	public final void writeBytes(byte[] key, int keyLen)
	{
		indexI = 0;
		indexJ = 0;

		int swap;

		for(indexI = 0; indexI < 256; indexI++)
			stateTable[indexI] = indexI;

		for(indexI = 0; indexI < 256; indexI++)
		{
			indexJ = ((indexJ + stateTable[indexI] + key[(indexI) % keyLen]) & 0x000000FF) & 0x000000FF;

			swap = stateTable[indexI];

			stateTable[indexI] = stateTable[indexJ];
			stateTable[indexJ] = swap;
		}

		indexI = 0;
		indexJ = 0;
	}

	/** Encrypts or decrypts length bytes of in, starting at in_start, into out at out_start.
	 */
	@Override
	public final void transferBytes(byte[] in, int in_start, byte[] out, int out_start, int length)
	{
		int swap;

		final int in_last = in_start + length;

		while(in_start < in_last)
		{
			indexI = (indexI + 1) & 0x000000FF;

			indexJ = (indexJ + stateTable[indexI]) & 0x000000FF;

			swap = stateTable[indexI];

			stateTable[indexI] = stateTable[indexJ];
			stateTable[indexJ] = swap;

			out[out_start++] = (byte) (in[in_start++] ^ stateTable[((stateTable[indexI] + stateTable[indexJ]) & 0x000000FF)]);
		}
	}
}
