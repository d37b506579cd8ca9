/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key string and an
 * IV string held in static fields. AES_Encode appends "&end=" to the text, encrypts it through
 * aesEncryptCbc, then Base64-encodes and URL-encodes the bytes. AES_Decode reverses those steps
 * through aesDecryptCbc. Both helpers size the key to 32 bytes and the IV to 16 bytes, and they
 * return null instead of throwing when the cipher fails. The static len field records the raw
 * ciphertext length of the most recent encode.
 */
package com.brilavik.common;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * com.brilavik.common
 *    |_ AES256Cipher.java
 * </pre>
 *
 * AES256 CBC 암호화
 *
 */
@SuppressLint("NewApi")
public class AES256Cipher {
    // 256bit 키(Master Key)
    public static final String MASTERPASSWORD = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";

    // 128bit IV(Initial Vector, 초기 백터)
    public static String IV = "SAMPLEIVVALUE016";

    /**
     * Byte count of the last ciphertext from AES_Encode, measured before Base64. It reads 0 while
     * an encode runs and otherwise keeps the value from the previous call, shared by all callers.
     */
    public static int len = 0;

    /**
     * AES256 Ecoder 함수
     *
     * @param str 원문
     * @return 암호화 후 Base64 Encode, URL Encode 된 문자열
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static String AES_Encode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        len = 0;
        // The "&end=" suffix is encrypted along with the text, and AES_Decode does not strip it,
        // so a round trip returns it too. PKCS5 rounds up to the next multiple of 16 and always
        // adds at least one byte: "abc" plus the 5-byte suffix is 8 bytes, which gives 16.
        byte[] encrypted = aesEncryptCbc(MASTERPASSWORD,str+"&end=",IV);
        len = encrypted.length;
        // Base64.DEFAULT breaks lines every 76 characters, so the newlines are removed first. URL
        // encoding then escapes '+', '/' and '=' so the result fits in a query string.
        return URLEncoder.encode(Base64.encodeToString(encrypted, Base64.DEFAULT).replace("\n", ""), "UTF-8" );
    }

    /**
     * AES256 Decoder 함수
     *
     * @param str URL Encode, Base64 Encode 된 암호문
     * @return 원문
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static String AES_Decode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] bytes = Base64.decode(URLDecoder.decode(str, "UTF-8"), Base64.DEFAULT);
        byte[] decrypted = aesDecryptCbc(MASTERPASSWORD,bytes,IV);
        // A null from the helper means decryption failed; it is turned into a checked
        // BadPaddingException so callers never receive null.
        if (decrypted == null) {
            throw new BadPaddingException("cannot decrypt");
        }
        return new String(decrypted, "UTF-8");
    }

    /**
     * AES256 Ecoder 함수
     *
     * @param key 256bit Key
     * @param message 원문
     * @param iv 128bit IV(Initial Vector, 초기 백터)
     * @return 암호화된 바이트 배열, 실패 시 null
     */
    public static byte[] aesEncryptCbc(String key, String message, String iv) {
        byte[] result = null;
        try {
            // 키 바이트를 Arrays.copyOf() 함수로 32Byte 길이에 맞춤
            byte[] key_ = Arrays.copyOf(key.getBytes("UTF-8"), 32);
            byte[] message_ = message.getBytes("UTF-8");

            // A null iv takes the second branch, which initialises the cipher without an IV
            // parameter.
            if (iv != null) {
                // IV 값을 사용하는 경우 IV 값을 설정
                byte[] iv_ = Arrays.copyOf(iv.getBytes("UTF-8"), 16);

                // AES CBC 모드의 암호화 Chiper 생성
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                // 초기화 백터(IV) 설정
                IvParameterSpec ivspec = new IvParameterSpec(iv_);

                // secrectKey를 생성하고 cipher를 암호화 모드로 설정
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key_, "AES"), ivspec);

                // 메시지 암호화
                result = cipher.doFinal(message_);
            } else {
                // IV값을 사용하지 않는 경우
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Without an explicit IV the provider chooses one itself, and this method returns
                // only the ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key_, "AES"));
                result = cipher.doFinal(message_);
            }
        } catch (Exception e) {
            // Any encoding, provider, key or IV error is only printed, which leaves result null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * AES256 Decoder 함수
     *
     * @param key 256bit Key
     * @param message 암호화된 바이트 배열
     * @param iv 128bit IV(Initial Vector, 초기 백터)
     * @return  원문 바이트 배열, 실패 시 null
     */
    private static byte[] aesDecryptCbc(String key, byte[] message, String iv) {
        byte[] decrypted = null;
        try {
            // 키 바이트를 Arrays.copyOf() 함수로 32Byte 길이에 맞춤
            byte[] key_ = Arrays.copyOf(key.getBytes("UTF-8"), 32);

            if (iv != null) {
                // IV 값을 사용하는 경우 IV 값을 설정
                byte[] iv_ = Arrays.copyOf(iv.getBytes("UTF-8"), 16);
                System.out.println(iv_.length);

                // AES CBC 모드의 복호화 Chiper 생성
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                // 초기화 백터(IV) 설정
                IvParameterSpec ivspec = new IvParameterSpec(iv_);

                // secrectKey를 생성하고 cipher를 복호화 모드로 설정
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key_, "AES"), ivspec);

                // 메시지 복호화
                decrypted = cipher.doFinal(message);

            } else {
                // IV값을 사용하지 않는 경우
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key_, "AES"));
                decrypted = cipher.doFinal(message);
            }
        } catch (Exception e) {
            // A wrong key, a wrong IV, or ciphertext whose length is not a multiple of 16 ends up
            // here, typically as BadPaddingException or IllegalBlockSizeException, and the method
            // returns null.
            e.printStackTrace();
        }

        return decrypted;
    }
}
