/*
 * Converts bytes to and from standard Base64 text held in ASCII byte arrays. A static initializer
 * fills two lookup tables once. encodeTable maps each 6-bit value to its character, and
 * decodeTable maps a character code back to its value or to -1. encode emits four characters per
 * full 3-byte group and pads a 1- or 2-byte tail with '='. decode drops bytes outside the
 * alphabet, then reverses the mapping four characters at a time.
 */
package unnamed;

public final class Base64Util {
    
    /**
     * Indexed by character code. Only the 64 alphabet characters get a value other than -1, which
     * is how decode tells them from other bytes.
     */
    private static byte[] decodeTable = new byte[255];
    private static byte[] encodeTable = new byte[64];

    static {
      for (int i = 0; i < 255; i++) {
        decodeTable[i] = -1;
      }
      // Uppercase letters take 0–25, lowercase 26–51, digits 52–61, '+' 62 and '/' 63; for example
      // 'a' (97) maps to 97 − 97 + 26 = 26.
      for (int j = 90; j >= 65; j--) {
        decodeTable[j] = ((byte)(j - 65));
      }
      for (int j = 122; j >= 97; j--) {
        decodeTable[j] = ((byte)(j - 97 + 26));
      }
      for (int j = 57; j >= 48; j--) {
        decodeTable[j] = ((byte)(j - 48 + 52));
      }
      decodeTable[43] = 62;
      decodeTable[47] = 63;
      for (int j = 0; j <= 25; j++) {
        encodeTable[j] = ((byte)(65 + j));
      }
      int j = 0;
      for (int k = 26; k <= 51; j++) {
        encodeTable[k] = ((byte)(97 + j));
        k++;
      }
      j = 0;
      for (int k = 52; k <= 61; j++) {
        encodeTable[k] = ((byte)(48 + j));
        k++;
      }
      encodeTable[62] = 43;
      encodeTable[63] = 47;
    }
    
    public static byte[] encode(byte[] data) {
        int numBits = data.length * 8;
        int numGroups = numBits / 24;
        
        boolean noPaddingNeeded = numBits % 24 == 0;
        // There are four characters per started group; for example 4 input bytes are 32 bits,
        // which is one full group plus a remainder of 8, so 8 characters.
        byte[] res = new byte[noPaddingNeeded ? numGroups * 4 : (numGroups + 1) * 4];
        
        int j = 0;
        int holder;
        for (holder = 0; holder < numGroups; holder++) {
            int i = holder * 3;
            byte b0 = data[i];
            byte b1 = data[(i + 1)];
            byte b2 = data[(i + 2)];
            byte l0 = (byte)(b1 & 0xF);
            byte l1 = (byte)(b0 & 0x3);
            // The >> operator keeps the sign, so for a negative byte the XOR clears the copied
            // sign bits; for 0xFF, (-1 >> 2) ^ 0xC0 cast to byte is 63. Example: "Man" (77, 97,
            // 110) gives the indexes 19, 22, 5, 46, which spell "TWFu".
            byte fb0 = (b0 & 0xFFFFFF80) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 0xC0);
            byte fb1 = (b1 & 0xFFFFFF80) == 0 ? (byte)(b1 >> 4) : (byte)(b1 >> 4 ^ 0xF0);
            byte fb2 = (b2 & 0xFFFFFF80) == 0 ? (byte)(b2 >> 6) : (byte)(b2 >> 6 ^ 0xFC);
            res[j] = encodeTable[fb0];
            res[(j + 1)] = encodeTable[(l1 << 4 | fb1)];
            res[(j + 2)] = encodeTable[(l0 << 2 | fb2)];
            res[(j + 3)] = encodeTable[(b2 & 0x3F)];
            j += 4;
        }
        holder = holder * 3;
        
        byte b;
        byte l;
        // A one-byte tail gives two characters and two '=' (61); a two-byte tail gives three
        // characters and one '='.
        if (numBits % 24 == 8) {
            l = (byte)((b = data[holder]) & 0x3);
            b = (b & 0xFFFFFF80) == 0 ? (byte)(b >> 2) : (byte)(b >> 2 ^ 0xC0);
            res[j] = encodeTable[b];
            res[(j + 1)] = encodeTable[(l << 4)];
            res[(j + 2)] = 61;
            res[(j + 3)] = 61;
        } else if (numBits % 24 == 16) {
            b = data[holder];
            byte b1 = data[(holder + 1)];
            l = (byte)(b1 & 0xF);
            byte l1 = (byte)(b & 0x3);
            byte f0 = (b & 0xFFFFFF80) == 0 ? (byte)(b >> 2) : (byte)(b >> 2 ^ 0xC0);
            byte f1 = (b1 & 0xFFFFFF80) == 0 ? (byte)(b1 >> 4) : (byte)(b1 >> 4 ^ 0xF0);
            res[j] = encodeTable[f0];
            res[(j + 1)] = encodeTable[(l1 << 4 | f1)];
            res[(j + 2)] = encodeTable[(l << 2)];
            res[(j + 3)] = 61;
        }
        
        return res;
    }

    public static byte[] decode(byte[] data) {
        byte[] temp = new byte[data.length];
        int i = 0;
        for (int j = 0; j < data.length; j++)
        {
          // Bytes that are neither alphabet characters nor '=' are skipped, so line breaks in
          // wrapped text do not change the result.
          boolean present = data[j] == 61 || decodeTable[data[j]] != -1;
          if (present) {
            temp[(i++)] = data[j];
          }
        }
        byte[] input = new byte[i];
        System.arraycopy(temp, 0, input, 0, i);
        if (input.length == 0) {
          return new byte[0];
        }
        int quantumPresent = input.length / 4;
        int temp2 = 0;
        int character = input.length;
        // Output length is the count of characters before the trailing '=' minus one per
        // 4-character group: "TQ==" gives 2 − 1 = 1 byte and "TWFu" gives 4 − 1 = 3. Input made
        // only of padding returns an empty array.
        while (input[(character - 1)] == 61)
        {
          character--;
          if (character == 0) {
            return new byte[0];
          }
        }
        byte[] decoded = new byte[character - quantumPresent];
        for (character = 0; character < quantumPresent; character++)
        {
          int dec = character * 4;
          byte ch3 = input[(dec + 2)];
          byte ch4 = input[(dec + 3)];
          byte ch0 = decodeTable[input[dec]];
          byte ch1 = decodeTable[input[(dec + 1)]];
          // A '=' in the third slot means the group holds one byte; a '=' only in the fourth slot
          // means it holds two.
          if ((ch3 == 61) || (ch4 == 61))
          {
            if (ch3 == 61) {
              decoded[temp2] = ((byte)(ch0 << 2 | ch1 >> 4));
            } else if (ch4 == 61) {
              byte ch2 = decodeTable[ch3];
              decoded[temp2] = ((byte)(ch0 << 2 | ch1 >> 4));
              decoded[(temp2 + 1)] = ((byte)((ch1 & 0xF) << 4 | ch2 >> 2 & 0xF));
            }
          }
          else {
            byte ch2 = decodeTable[ch3];
            byte ch3_ = decodeTable[ch4];
            decoded[temp2] = ((byte)(ch0 << 2 | ch1 >> 4));
            decoded[(temp2 + 1)] = ((byte)((ch1 & 0xF) << 4 | ch2 >> 2 & 0xF));
            decoded[(temp2 + 2)] = ((byte)(ch2 << 6 | ch3_));
          }
          temp2 += 3;
        }
        return decoded;
    }
}
