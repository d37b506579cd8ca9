/*
 * Implementations carry the key-stream position between calls, so decrypting restores the data
 * only after the same initialize() and the same sequence of crypt calls.
 */
package com.tnkfactory.framework.crypto;

/**
 * A stream cipher: initialize() (re)starts its key stream from the key, and each crypt call
 * XORs the next key-stream bytes into the data, so the same calls encrypt and decrypt.
 */
public interface StreamCipher {
    /** Crypts one byte value (0-255) and returns the crypted value (0-255). */
    int cryptByte(int b);

    int cryptByteCopy(int b);

    StreamCipher initialize();

    /** Crypts {@code length} bytes of {@code data} from {@code offset} in place. */
    void cryptBytes(byte[] data, int offset, int length);
}
