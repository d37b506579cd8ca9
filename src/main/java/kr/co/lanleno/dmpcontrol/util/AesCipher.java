/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding, using a key string's
 * bytes directly as the key. Ciphertext is Base64-encoded on one line, and then '=', '/' and '+'
 * are swapped for URL-friendlier characters. decrypt reverses that swap before decoding, so the
 * two methods must share the same character tables and key.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private static String[] base64Chars = new String[]{"=", "/", "+"};
    private static String[] base64UrlChars = new String[]{",", "_", "-"};
    private static String key;

    private static String encrypt(String k, String original) throws Exception {
        // The key string's default-charset bytes become the AES key unchanged, so they must be 16,
        // 24 or 32 bytes long or cipher init throws. A 5-byte input pads to one 16-byte block,
        // which Base64 turns into 24 characters ending in "==", sent as ",,".
        byte[] rawKey = getRawKey(k.getBytes());
        byte[] result = encryptBytes(rawKey, original.getBytes());
        String encrypted = Base64.encodeToString(result, Base64.NO_WRAP);

        for (int i = 0; i < base64Chars.length; ++i) {
            encrypted = encrypted.replace(base64Chars[i], base64UrlChars[i]);
            // '=' => ',', '/' => '_', '+' => '-'
        }

        return encrypted;
    }

    private static byte[] getRawKey(byte[] keyBytes)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        return keySpec.getEncoded();
    }

    private static byte[] encryptBytes(byte[] rawKey, byte[] input)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] output = cipher.doFinal(input);

        return output;
    }

    private static String decrypt(String k, String encrypted)
            throws Exception {
        byte[] rawKey = getRawKey(k.getBytes());

        encrypted = new String(encrypted);
        for (int i = 0; i < base64Chars.length; ++i) {
            encrypted = encrypted.replace(base64UrlChars[i], base64Chars[i]);
        }

        // The swap back must happen before decoding, because ',', '_' and '-' are not standard
        // Base64 characters.
        byte[] decoded = Base64.decode(encrypted, Base64.DEFAULT);
        String original = new String(decryptBytes(rawKey, decoded));


        return original;
    }

    private static byte[] decryptBytes(byte[] rawKey, byte[] input)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] output = cipher.doFinal(input);

        return output;
    }
}
