/*
 * Converts between bytes and standard Base64 text. The static block fills the 64-character
 * alphabet and a reverse table that decode uses. encode writes four characters for each started
 * group of three bytes. decode strips trailing padding and rejects input with a bad length or bad
 * characters.
 */
package unnamed;

public final class Base64
{
    private static char[] ALPHABET = new char[64];
    /**
     * Reverse of ALPHABET, indexed by character code; -1 marks any character outside the alphabet,
     * including '='.
     */
    private static byte[] DECODE_TABLE;

    static
    {
        int idx = 0;
        for (char c = 'A'; c <= 'Z'; )
            ALPHABET[idx++] = c++;

        for (char c = 'a'; c <= 'z'; )
            ALPHABET[idx++] = c++;

        for (char c = '0'; c <= '9'; )
            ALPHABET[idx++] = c++;

        ALPHABET[idx++] = '+';
        ALPHABET[idx] = '/';

        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;

        for (int i = 0; i < 64; i++)
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
    }

    /**
     * Standard alphabet with '=' padding and no line breaks.
     */
    public static String encode(byte[] data)
    {
        // Capacity is the exact output length: 4 characters per started group of 3 bytes, so 4
        // bytes give (4+2)/3*4 = 8.
        StringBuffer out = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3)
        {
            int b0 = data[i] & 255;
            // Missing bytes of the last group read as 0, and their output characters become '=';
            // one byte 'M' (77) encodes to "TQ==".
            int b1 = i + 1 < data.length ? data[i + 1] & 255 : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 255 : 0;
            out.append(ALPHABET[b0 >>> 2]);
            out.append(ALPHABET[((b0 & 3) << 4) | (b1 >>> 4)]);
            out.append(i + 1 < data.length ? ALPHABET[((b1 & 15) << 2) | (b2 >>> 6)] : '=');
            out.append(i + 2 < data.length ? ALPHABET[b2 & 63] : '=');
        }
        return out.toString();
    }

    public static byte[] decode(String string)
    {
        return decode(string.toCharArray());
    }

    public static byte[] decode(char[] chars)
    {
        // Empty input passes this check and yields an empty array.
        int delta = chars.length % 4;
        if (delta != 0)
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

        int len = chars.length;
        // Trailing '=' are dropped before sizing, so "TQ==" leaves len 2 and an output of 2*3/4 =
        // 1 byte.
        while (len > 0)
        {
            if (chars[len - 1] == '=')
                len--;
            else
                break;
        }
        byte[] decoded = new byte[len * 3 / 4];

        int i = 0, j = 0;
        while (i < len)
        {
            char s0 = chars[i++];
            char s1 = chars[i++];
            // Characters past the stripped length become 'A', which decodes to 0, so absent
            // sextets add only zero bits.
            char s2 = 'A';
            if (i < len)
                s2 = chars[i++];
            char s3 = 'A';
            if (i < len)
                s3 = chars[i++];

            // This is checked before indexing because DECODE_TABLE has only 128 entries.
            if (s0 > 127 || s1 > 127 || s2 > 127 || s3 > 127)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

            byte b0 = DECODE_TABLE[s0];
            byte b1 = DECODE_TABLE[s1];
            byte b2 = DECODE_TABLE[s2];
            byte b3 = DECODE_TABLE[s3];

            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

            int d0 = (b0 << 2) | (b1 >>> 4);
            int d1 = ((b1 & 15) << 4) | (b2 >>> 2);
            int d2 = ((b2 & 3) << 6) | b3;

            decoded[j++] = (byte) d0;
            // Writes stop at the output length, so bytes that come only from the padding
            // substitutes are dropped.
            if (j < decoded.length)
                decoded[j++] = (byte) d1;
            if (j < decoded.length)
                decoded[j++] = (byte) d2;
        }

        return decoded;
    }
}
