package me.common.net.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private static byte[] encrypt(byte[] input, byte[] key)
            throws Exception {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sks);

        byte[] bt = cipher.doFinal(input);
        return bt;

    }

    private static byte[] decrypt(byte[] input, byte[] key)
            throws Exception {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        byte[] bt = cipher.doFinal(input);

        return bt;
    }

    public static String encrypt(String message) throws Exception {

        byte[] key= HexCodec.md5Bytes("AES_PASSPHRASE_PLACEHOLDER");
        byte[] bytes = encrypt(message.getBytes("GBK"), key);
        String encryptStr = new String(TextCodec.encode(bytes));
        return encryptStr;
    }

    public static String decrypt(String encryptData) throws Exception {
        byte[] key= HexCodec.md5Bytes("AES_PASSPHRASE_PLACEHOLDER");
        byte[] bytes = TextCodec.decode(encryptData);
        return new String(decrypt(bytes, key), "GBK");

    }

}
