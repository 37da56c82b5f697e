/*
 * Turns text into key bytes. It hashes the text with MD5, writes the 16-byte digest as 32
 * uppercase hex characters, then parses those back into 16 bytes. md5 returns null for null or
 * empty input, and md5Bytes passes that null on.
 */
package me.common.net.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexCodec {

    private static char charToNibble(char c) {
        if (c >= '0' && c <= '9') {
            return (char) (c - '0');
        } else if (c >= 'a' && c <= 'f') {
            return (char) (c - 'a' + 0x0a);
        } else if (c >= 'A' && c <= 'F') {
            return (char) (c - 'A' + 0x0A);
        } else {
            // Any non-hex character yields the space character, value 32, with no error raised;
            // packByte then shifts or ORs those bits into the result.
            return ' ';
        }
    }

    private static byte packByte(char[] hexed) {
        char[] nibbles = new char[]{charToNibble(hexed[0]), charToNibble(hexed[1])};
        // The high nibble is shifted left four bits; for example, '3' and 'F' give 3 << 4 | 15 =
        // 0x3F.
        return (byte) ((nibbles[0] << 4) | nibbles[1]);
    }

    public static byte[] hexToBytes(char[] hexed) {
        int nBytes = (hexed.length) / 2;
        byte[] bytes = new byte[nBytes];
        char[] hexes = new char[2];
        int byteIndex = 0;
        // Stepping by two while i + 1 < length drops a final unpaired character, so "ABC" gives
        // the single byte 0xAB.
        for (int i = 0; i + 1 < hexed.length; i += 2) {
            hexes[0] = hexed[i];
            hexes[1] = hexed[i + 1];
            bytes[byteIndex] = packByte(hexes);
            ++byteIndex;

        }
        return bytes;
    }

    // Derives key bytes from the MD5 hex digest of the given text
    public static byte[] md5Bytes(String key) {
        String md5 = md5(key);
        if (md5 != null) {
            return hexToBytes(md5.toCharArray());
        }
        return null;
    }

     static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String key) {
        if (key == null || "".equals(key)) return null;
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8 bytes, unlike AesCrypto, which encodes its messages as
            // GBK.
            instance.update(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] digest = instance.digest();
        return bytesToHex(digest);
    }

    private static String bytesToHex(byte[] bytes) {
        // The length is fixed at 16 bytes, the MD5 digest size; a shorter array would throw, and a
        // longer one is cut off.
        int j = 16;
        char chars[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte b = bytes[i];
            // b >>> 4 widens the byte to int with sign extension first, so the 0xf mask keeps just
            // the high nibble; for example, 0xA5 gives 'A' then '5'.
            chars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
            chars[k++] = HEX_DIGITS[b & 0xf];
        }
        return new String(chars);
    }

}
