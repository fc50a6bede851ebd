/**
 * Binary data as protocol text and back (Base64), for uploads and images sent inline.
 */
public final class ByteDecoder {
    private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Bytes to text characters. */
    public static char[] encode(byte[] data) {
        // Four characters are needed for each started group of three bytes; for example, 4 bytes
        // give (4 + 2) / 3 * 4 = 8 characters.
        char[] out = new char[(data.length + 2) / 3 * 4];
        for (int i = 0, o = 0; i < data.length; i += 3, o += 4) {
            // Up to three bytes are packed high first into one 24-bit number, and a missing byte
            // stays zero.
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
            out[o] = DIGITS.charAt(n >> 18);
            out[o + 1] = DIGITS.charAt((n >> 12) & 63);
            // A last group holding one or two bytes ends in two or one '=' characters.
            out[o + 2] = i + 1 < data.length ? DIGITS.charAt((n >> 6) & 63) : '=';
            out[o + 3] = i + 2 < data.length ? DIGITS.charAt(n & 63) : '=';
        }
        return out;
    }

    /** Text to bytes; characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        // The buffer holds every whole byte the text can carry, with slack; n counts the bytes
        // written.
        byte[] buffer = new byte[text.length() * 3 / 4 + 3];
        int n = 0, bits = 0, count = 0;
        for (int i = 0; i < text.length(); i++) {
            int d = DIGITS.indexOf(text.charAt(i));
            if (d < 0) {
                continue;
            }
            // Each character adds six bits, and a byte is emitted once eight are waiting; bits
            // left over at the end are dropped.
            bits = (bits << 6) | d;
            count += 6;
            if (count >= 8) {
                count -= 8;
                buffer[n++] = (byte) (bits >> count);
            }
        }
        // The buffer is trimmed to the bytes actually decoded.
        byte[] out = new byte[n];
        System.arraycopy(buffer, 0, out, 0, n);
        return out;
    }
}
