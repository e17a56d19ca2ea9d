/*
 * Implements the RC4 stream cipher: init runs the key schedule over the 256-entry state S.
 * transform XORs each input byte with the next keystream byte, and i and j persist between
 * transform calls, so the keystream continues across them.
 */
package com.fenreto.rdplib;

public class JavaRc4Algorithm {

    private int[] S = new int[256];
    private int i = 0;
    private int j = 0;
    
  public JavaRc4Algorithm ()
  {
  }
  
  public void init (byte[] key, int keyLength)
  {
		int tmp;

		i = j = 0;

		
		for (i = 0; i < 256; i++)
			S[i] = i;

		for (i = j = 0; i < 256; i++)
		{
			// Masking with 0xff makes signed key bytes act as unsigned; a keyLength of 0 throws
			// ArithmeticException.
			j = (j + S[i] + key[i % keyLength]) & 0xff;
			tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
		}

		i = j = 0;

  }

  public void transform (byte[] in, int inOffset, byte[] out, int outOffset, int length)
  {
      int tmp;
      int endInOffset = inOffset + length;
      
      while (inOffset < endInOffset)
	    {
        i = (i + 1) & 0xff;
        j = (j + S[i]) & 0xff;
        tmp = S[i];
        S[i] = S[j];
        S[j] = tmp;
      
        out[outOffset++] = (byte) (in[inOffset++] ^ S[(S[i] + S[j]) & 0xff]);
      }
    }

}
