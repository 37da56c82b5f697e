/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. The key is the 16-byte MD5
 * digest of a fixed passphrase, taken from HexCodec. Text becomes GBK bytes before encryption, and
 * the ciphertext travels as text through TextCodec. decrypt reverses both steps, so a round trip
 * keeps only characters that GBK can represent.
 */
package me.common.net.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private static byte[] encrypt(byte[] input, byte[] key)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        return cipher.doFinal(input);

    }

    private static byte[] decrypt(byte[] input, byte[] key)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(input);
    }

    public static String encrypt(String message) throws Exception {

        // The key is rebuilt on every call; a 16-byte MD5 digest gives an AES-128 key.
        byte[] key= HexCodec.md5Bytes("AES_PASSPHRASE_PLACEHOLDER");
        byte[] bytes = encrypt(message.getBytes("GBK"), key);
        return new String(TextCodec.encode(bytes));
    }

    public static String decrypt(String encryptData) throws Exception {
        byte[] key= HexCodec.md5Bytes("AES_PASSPHRASE_PLACEHOLDER");
        // Any exception from decoding or from a bad padding or key propagates to the caller, here
        // the interceptor's catch.
        byte[] bytes = TextCodec.decode(encryptData);
        return new String(decrypt(bytes, key), "GBK");

    }

}
