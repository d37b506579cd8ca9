/*
 * Checks Rc4Cipher against a fixed nine-byte vector, both byte by byte through cryptByte and in
 * place through cryptBytes. RC4 XORs a keystream into the data, so a second cipher initialized
 * with the same key turns the output back into the input. Each direction needs its own instance
 * because every byte processed advances the keystream.
 */
package com.tnkfactory.framework.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Rc4CipherTest {
    private static final byte[] KEY = "Key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PLAIN = "Plaintext".getBytes(StandardCharsets.US_ASCII);
    // the published RC4 test vector for key "Key" and "Plaintext"
    private static final int[] CRYPTED = {0xBB, 0xF3, 0x16, 0xE8, 0xD9, 0x40, 0xAF, 0x0A, 0xD3};

    @Test
    public void encryptThenDecryptGivesBackTheInput() {
        StreamCipher encrypt = new Rc4Cipher(KEY).initialize();
        StreamCipher decrypt = new Rc4Cipher(KEY).initialize();
        for (int i = 0; i < PLAIN.length; i++) {
            // Bytes are passed as ints from 0 to 255, so the signed byte is masked with 0xff.
            int crypted = encrypt.cryptByte(PLAIN[i] & 0xff);
            assertEquals(CRYPTED[i], crypted);
            assertEquals(PLAIN[i] & 0xff, decrypt.cryptByte(crypted));
        }

        byte[] data = PLAIN.clone();
        // Encrypts the whole array in place, from offset 0.
        new Rc4Cipher(KEY).initialize().cryptBytes(data, 0, data.length);
        // Java bytes are signed, so the expected int is cast to byte before the comparison.
        assertEquals((byte) CRYPTED[0], data[0]);
        new Rc4Cipher(KEY).initialize().cryptBytes(data, 0, data.length);
        assertArrayEquals(PLAIN, data);
    }
}
