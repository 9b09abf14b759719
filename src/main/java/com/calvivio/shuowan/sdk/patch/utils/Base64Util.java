/*
 * Converts between byte arrays and standard Base64 text using the A–Z, a–z, 0–9, '+' and '/'
 * alphabet with '=' padding. A static initializer fills one lookup table in each direction before
 * either method can run. encode splits every 3 input bytes into four 6-bit indexes into the encode
 * table. decode maps each character back through the decode table and reassembles the bytes,
 * checking characters and padding. Both methods return null for null input, and decode also
 * returns null for malformed text instead of throwing.
 */
package com.calvivio.shuowan.sdk.patch.utils;

public final class Base64Util {
   private static char padChar = '=';
   /**
    * Indexed by ASCII code, where -1 marks a character outside the alphabet, so only codes below
    * 128 may be looked up.
    */
   private static byte[] decodeTable;
   /**
    * Indexed by 6-bit value 0..63, giving the character for that value.
    */
   private static char[] encodeTable;

   static {
      decodeTable = new byte[128];
      encodeTable = new char[64];

      int index;
      // Every ASCII code starts as invalid, and the loops below overwrite only the 64 alphabet
      // entries.
      for(index = 0; index < 128; ++index) {
         decodeTable[index] = -1;
      }

      // Uppercase letters map to 0..25, e.g. 'C' (67) becomes 67 - 65 = 2. Lowercase letters
      // continue at 26 and digits at 52, so together with '+' and '/' the values cover 0..63
      // without gaps.
      for(index = 90; index >= 65; --index) {
         decodeTable[index] = (byte)(index - 65);
      }

      for(index = 122; index >= 97; --index) {
         decodeTable[index] = (byte)(index - 97 + 26);
      }

      for(index = 57; index >= 48; --index) {
         decodeTable[index] = (byte)(index - 48 + 52);
      }

      // '+' and '/' take the last two values, 62 and 63.
      decodeTable[43] = 62;
      decodeTable[47] = 63;

      // The inverse of the decode table: 0..25 give uppercase letters, 26..51 lowercase letters
      // and 52..61 digits.
      for(index = 0; index <= 25; ++index) {
         encodeTable[index] = (char)(index + 65);
      }

      int offset = 0;

      for(index = 26; index <= 51; ++index) {
         encodeTable[index] = (char)(offset + 97);
         ++offset;
      }

      offset = 0;

      for(index = 52; index <= 61; ++index) {
         encodeTable[index] = (char)(offset + 48);
         ++offset;
      }

      encodeTable[62] = 43;
      encodeTable[63] = 47;
   }

   public static String encode(byte[] data) {
      if(data == null) {
         return null;
      } else {
         // Input length in bits: each full 24-bit group yields four characters, and a partial
         // group is padded out to four. For 5 bytes there are 40 bits, one full group and 16 bits
         // left over, so out holds (1 + 1) * 4 = 8 characters.
         int bitLength = data.length << 3;
         if(bitLength == 0) {
            return "";
         } else {
            int remainderBits = bitLength % 24;
            int groupCount = bitLength / 24;
            char[] out = new char[(remainderBits != 0?groupCount + 1:groupCount) << 2];
            int inIndex = 0;
            int outIndex = 0;

            for(int group = 0; group < groupCount; ++group) {
               byte first = data[inIndex++];
               byte second = data[inIndex++];
               byte third = data[inIndex++];
               // The low 4 bits of the second byte and the low 2 bits of the first byte carry into
               // the following output index.
               byte secondLow = (byte)(second & 15);
               byte firstLow = (byte)(first & 3);
               byte firstHigh;
               byte secondHigh;
               byte thirdHigh;
               // negative bytes are sign-extended by the shift, so the extra high bits are cleared again
               if((first & 128) == 0) {
                  firstHigh = (byte)(first >> 2);
               } else {
                  firstHigh = (byte)(first >> 2 ^ 192);
               }

               if((second & 128) == 0) {
                  secondHigh = (byte)(second >> 4);
               } else {
                  secondHigh = (byte)(second >> 4 ^ 240);
               }

               if((third & 128) == 0) {
                  thirdHigh = (byte)(third >> 6);
               } else {
                  thirdHigh = (byte)(third >> 6 ^ 252);
               }

               // The four indexes are the top 6 bits of first; the low 2 of first then the top 4
               // of second; the low 4 of second then the top 2 of third; and the low 6 of third.
               // E.g. first = 0xFF gives firstHigh 63.
               out[outIndex++] = encodeTable[firstHigh];
               out[outIndex++] = encodeTable[secondHigh | firstLow << 4];
               out[outIndex++] = encodeTable[thirdHigh | secondLow << 2];
               out[outIndex++] = encodeTable[third & 63];
            }

            // remainderBits can only be 0, 8 or 16, and 0 needs no tail. With one byte left, its 8
            // bits fill one whole index and 2 bits of a second index (shifted to its top), and two
            // '=' complete the quartet.
            if(remainderBits == 8) {
               byte first = data[inIndex];
               byte firstLow = (byte)(first & 3);
               byte firstHigh;
               if((first & 128) == 0) {
                  firstHigh = (byte)(first >> 2);
               } else {
                  firstHigh = (byte)(first >> 2 ^ 192);
               }

               out[outIndex++] = encodeTable[firstHigh];
               out[outIndex++] = encodeTable[firstLow << 4];
               out[outIndex] = padChar;
               out[outIndex + 1] = padChar;
            } else if(remainderBits == 16) {
               byte first = data[inIndex];
               byte second = data[inIndex + 1];
               byte secondLow = (byte)(second & 15);
               byte firstLow = (byte)(first & 3);
               byte firstHigh;
               byte secondHigh;
               if((first & 128) == 0) {
                  firstHigh = (byte)(first >> 2);
               } else {
                  firstHigh = (byte)(first >> 2 ^ 192);
               }

               if((second & 128) == 0) {
                  secondHigh = (byte)(second >> 4);
               } else {
                  secondHigh = (byte)(second >> 4 ^ 240);
               }

               out[outIndex++] = encodeTable[firstHigh];
               out[outIndex++] = encodeTable[secondHigh | firstLow << 4];
               out[outIndex] = encodeTable[secondLow << 2];
               out[outIndex + 1] = padChar;
            }

            return new String(out);
         }
      }
   }

   private static boolean isPadChar(char ch) {
      return ch == padChar;
   }

   /**
    * Spaces, CR, LF and tabs are removed first, so wrapped text decodes. The remaining characters
    * must be a multiple of 4. Every quartet but the last must be four alphabet characters, and the
    * last may end in "=" or "==".
    */
   public static byte[] decode(String text) {
      if(text == null) {
         return null;
      } else {
         char[] chars = text.toCharArray();
         int length = 0;
         if(chars != null) {
            int count = chars.length;

            // strip whitespace in place; length ends as the number of remaining characters
            for(int index = 0; index < count; ++index) {
               char ch = chars[index];
               if(ch != 32 && ch != 13 && ch != 10 && ch != 9) {
                  chars[length] = chars[index];
                  ++length;
               }
            }
         }

         // E.g. 10 significant characters return null here. Text that is empty or only whitespace
         // yields an empty array below.
         if(length % 4 != 0) {
            return null;
         } else {
            int quadCount = length / 4;
            if(quadCount == 0) {
               return new byte[0];
            } else {
               // Sized as if the final quartet were full. When that quartet is padded, the first
               // quad * 3 bytes are copied into a shorter array.
               byte[] result = new byte[quadCount * 3];
               int charIndex = 0;
               int byteIndex = 0;
               int quad;

               // The last quartet is handled separately below because only it may carry padding.
               for(quad = 0; quad < quadCount - 1; ++quad) {
                  char c0 = chars[charIndex++];
                  if(!isBase64Char(c0)) {
                     return null;
                  }

                  char c1 = chars[charIndex++];
                  if(!isBase64Char(c1)) {
                     return null;
                  }

                  char c2 = chars[charIndex++];
                  if(!isBase64Char(c2)) {
                     return null;
                  }

                  char c3 = chars[charIndex++];
                  if(!isBase64Char(c3)) {
                     return null;
                  }

                  // isBase64Char has already confirmed each character is below 128 with an entry
                  // other than -1, so these lookups stay in range and give 0..63.
                  byte v0 = decodeTable[c0];
                  byte v1 = decodeTable[c1];
                  byte v2 = decodeTable[c2];
                  byte v3 = decodeTable[c3];
                  // Rebuilds 24 bits from four 6-bit values: v0's 6 bits plus v1's top 2; v1's low
                  // 4 plus v2's top 4; v2's low 2 plus v3's 6.
                  result[byteIndex++] = (byte)(v0 << 2 | v1 >> 4);
                  result[byteIndex++] = (byte)((v1 & 15) << 4 | v2 >> 2 & 15);
                  result[byteIndex++] = (byte)(v2 << 6 | v3);
               }

               // On reaching this point quad equals quadCount - 1, so quad * 3 bytes are already
               // written and byteIndex equals quad * 3.
               char c0 = chars[charIndex++];
               if(isBase64Char(c0)) {
                  char c1 = chars[charIndex++];
                  if(isBase64Char(c1)) {
                     byte v0 = decodeTable[c0];
                     byte v1 = decodeTable[c1];
                     char c2 = chars[charIndex];
                     char c3 = chars[charIndex + 1];
                     if(isBase64Char(c2) && isBase64Char(c3)) {
                        byte v2 = decodeTable[c2];
                        byte v3 = decodeTable[c3];
                        result[byteIndex] = (byte)(v0 << 2 | v1 >> 4);
                        result[byteIndex + 1] = (byte)((v1 & 15) << 4 | v2 >> 2 & 15);
                        result[byteIndex + 2] = (byte)(v3 | v2 << 6);
                        return result;
                     }

                     // "==" means one byte, made of v0 and the top 2 bits of v1. The low 4 bits of
                     // v1 must be zero or the text is rejected. E.g. 8 characters ending in "=="
                     // give 3 + 1 = 4 bytes.
                     if(isPadChar(c2) && isPadChar(c3)) {
                        if((v1 & 15) != 0) {
                           return null;
                        }

                        byte[] shorter = new byte[quad * 3 + 1];
                        System.arraycopy(result, 0, shorter, 0, quad * 3);
                        shorter[byteIndex] = (byte)(v0 << 2 | v1 >> 4);
                        return shorter;
                     }

                     // A single "=" means two bytes, and the unused low 2 bits of v2 must be zero.
                     if(!isPadChar(c2) && isPadChar(c3)) {
                        byte v2 = decodeTable[c2];
                        if((v2 & 3) != 0) {
                           return null;
                        }

                        byte[] shorter = new byte[quad * 3 + 2];
                        System.arraycopy(result, 0, shorter, 0, quad * 3);
                        shorter[byteIndex] = (byte)(v0 << 2 | v1 >> 4);
                        shorter[byteIndex + 1] = (byte)((v1 & 15) << 4 | v2 >> 2 & 15);
                        return shorter;
                     }

                     // Any other final quartet, such as '=' followed by a non-pad character or any
                     // non-alphabet character, is rejected.
                     return null;
                  }
               }

               // Reached when either of the first two characters of the last quartet is outside
               // the alphabet, including '='.
               return null;
            }
         }
      }
   }

   /**
    * '=' is not counted as an alphabet character because its table entry stays -1.
    */
   private static boolean isBase64Char(char ch) {
      boolean valid;
      if(ch < 128 && decodeTable[ch] != -1) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }
}
