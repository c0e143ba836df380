package com.sina.weipan.contact;

import java.io.IOException;

/**
 * A Base64 Encoder/Decoder.
 * 
 * <p>
 * This class is used to encode and decode data in Base64 format.
 *
 */

public class Base64Coder {

    // Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] map1 = new char[64];
    static {
        // map1 holds the 64 output symbols in index order: A-Z are 0-25, a-z are 26-51, 0-9 are
        // 52-61, then '+' is 62 and '/' is 63.
        int i=0;
        for (char c='A'; c<='Z'; c++) map1[i++] = c;
        for (char c='a'; c<='z'; c++) map1[i++] = c;
        for (char c='0'; c<='9'; c++) map1[i++] = c;
        map1[i++] = '+'; map1[i++] = '/'; }

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] map2 = new byte[128];
    static {
        // Every char outside the alphabet maps to -1, which the decoder uses to skip it. The table
        // only covers chars below 128.
        for (int i=0; i<map2.length; i++) map2[i] = -1;
        for (int i=0; i<64; i++) map2[map1[i]] = (byte)i; }

    /**
     * Encodes a byte array into Base64 format in MIME encoding.
     * For every <code>linelength</code> characters, a <code>sep</code> will be inserted.
     *
     * @param out the output sink for encoded data
     * @param in the data to be encoded
     * @param linelength the length of the line the encoding line
     * @param sep the separator, for example "\r\n"
     */
    public static void mimeEncode(Appendable out, byte[] in, int linelength, String sep)
            throws IOException {
        int j = 0, current = 0, i = 0;
        for (byte b : in) {
            // Masking with 0xff stops a negative byte from sign-extending into the higher bits.
            // Three bytes fill 24 bits, which make four 6-bit symbols.
            i = (i << 8) | (b & 0xff);
            current += 8;
            if (current == 24) {
                for (int n = 0; n < 4; ++n) {
                    out.append(map1[(i >>> 18) & 0x3f]);
                    i <<= 6;
                    // Adds sep after every linelength symbols. A linelength of 0 throws
                    // ArithmeticException.
                    if ((++j % linelength) == 0) {
                        out.append(sep);
                    }
                }
                i = current = 0;
            }
        }
        // current is 0, 8 or 16 at this point, so padding is 0, 2 or 1. For example, one leftover
        // byte gives two '='.
        int padding = (3 - (current / 8)) % 3;
        if (current > 0) {
            // Shifts the leftover bits up to the top of the 24-bit window. Each 6 bits then gives
            // one symbol: 8 bits give 2 symbols and 16 bits give 3.
            i <<= (24 - current);
            while (current > 0) {
                out.append(map1[(i >>> 18) & 0x3f]);
                current -= 6;
                i <<= 6;
                if ((++j % linelength) == 0) {
                    out.append(sep);
                }
            }
        }
        while (padding-- > 0) {
            out.append('=');
        }
    }

    /**
     * Decodes the Base64 text held in the buffer, writing the decoded bytes
     * back into it as chars and truncating it to the decoded length.
     *
     * @return the number of decoded bytes
     */
    public static int decodeInPlace(StringBuffer inout) {
        int n=inout.length();
        int pos=0; int current=0; int i=0; int len=0;
        for(int j=0;j<n;j++){
            char c=inout.charAt(j);
            if(c=='\t'||c=='\r'||c=='\n'||c==' '){
                continue;
            }
            // '=' adds zero bits, and each one takes 8 bits off the group at the next line. For
            // example, "QQ==" gives 24 - 16 = 8 bits, which is one byte.
            if(c=='='){
                len++;c='A';
            }
            if(c <= 0x7f){
                if (map2[c] >= 0) {
                    i = (i << 6) | map2[c];
                    current += 6;
                    if (current == 24) {
                        current -= len*8;len=0;
                        while (current > 0) {
                            // Four input chars give at most three bytes, so pos never passes j and
                            // no unread input gets overwritten.
                            inout.setCharAt(pos++, (char) ((i >>> 16) & 0xff));
                            i <<= 8;
                            current -= 8;
                        }
                        i = 0;
                    }
                }
            }
        }
        // A final group of fewer than 24 bits is never written.
        inout.setLength(pos);
        return pos;
    }

    // Dummy constructor.
    private Base64Coder() {}
}
