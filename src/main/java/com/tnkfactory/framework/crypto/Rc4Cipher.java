/*
 * Implements the RC4 stream cipher over a 256-entry permutation. initialize() resets both indices
 * and runs the key schedule over the key given to the constructor. After that, cryptByte,
 * cryptByteCopy and cryptBytes all advance the same i/j state and XOR keystream bytes into the
 * data. Because the table starts as all zeros, calls must come after initialize(). Decrypting
 * needs a fresh initialize() with the same key, since every processed byte moves the shared state
 * forward.
 */
package com.tnkfactory.framework.crypto;

public class Rc4Cipher implements StreamCipher { 
    private byte[] key = null;
 
    /**
     * After initialize() this holds a permutation of 0..255; both indices stay in 0..255 through
     * the & 0xff masks.
     */
    private int[] state = new int[256];
    private int iIndex  = 0;
    private int jIndex  = 0;
 
    public Rc4Cipher(byte[] key) { 
        this.key = key;
    }
 
    // The unsigned equivalent of a signed byte.
    // i.e., 0x00 = 0, 0x01 = 1, 0xff = 255
    private final int toUnsigned(byte b) {
        int answer = b;
        
        if (answer<0) answer += 256;
        
        return answer;
    }
 
    // Performs the ith and jth element swap in the state table.
    private final void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    // This method crypt a single byte using the ARC4 crypt algorithm.
    @Override
    public int cryptByte(int b) {
        // One keystream step, the same as in cryptBytes: advance i, mix state[i] into j, swap,
        // then take the entry at (state[i] + state[j]) mod 256.
        iIndex = (iIndex + 1) & 0xff;
        jIndex = (state[iIndex] + jIndex) & 0xff;
        
        swap(state,iIndex,jIndex);
        
        // Keystream
        int k = (state[(state[iIndex] + state[jIndex])&0xff]);
        
        // The mask keeps the result in 0..255 even for a negative or oversized b; for example k =
        // 0x3C and b = -1 give 0xC3.
        return (k ^ b) & 0xff;
    }
 
    // Same as cryptByte.
    @Override
    public int cryptByteCopy(int b) {
        iIndex = (iIndex + 1) & 0xff;
        jIndex = (state[iIndex] + jIndex) & 0xff;
        
        swap(state,iIndex,jIndex);
        
        // Keystream
        int k = (state[(state[iIndex] + state[jIndex])&0xff]);
        
        return (k ^ b) & 0xff;
    }
    
    @Override
    public StreamCipher initialize() {
        iIndex = 0;
        jIndex = 0;
 
        // A null key fails here with a NullPointerException. A 0-byte or 33-byte key throws after
        // the indices are reset but before the table is rebuilt, so the previous permutation
        // stays.
        if (key.length <= 0 || key.length > 32) {
            throw new IllegalArgumentException("number of bytes must be between 1 and 32");
        }       
 
        // Initialize the state array that will hold the keystream.
        for (int i=0; i<state.length; i++) {
            state[i] = i;
        }
        
        // Now we run the KSA (Key-Scheduling Algorithm) to fill the key stream
        int keyStreamIndex = 0;
        int j = 0;
        for (int i=0; i<state.length; i++) {
            // Key bytes are reused cyclically; with a 5-byte key, positions 0, 5, 10 and so on all
            // mix in key[0].
            j = (j + (toUnsigned(key[keyStreamIndex]) + state[i])) % 256;
            
            swap(state,i,j);
            
            // Keep cycling through key bytes repeatedly as necessary.
            keyStreamIndex = (keyStreamIndex + 1) % key.length;
        }
        return this;
    }
 
    // This version encrypts or decrypts inplace.
    @Override
    public void cryptBytes(byte[] data, int offset, int length) {
        // Works in place on data[offset] through data[offset+length-1], and length 0 changes
        // neither data nor state. The cast to byte keeps the low 8 bits, so XOR with a
        // sign-extended byte still gives the right bits.
        for (int v=0; v<length; v++) {
            iIndex = (iIndex + 1) & 0xff;
            jIndex = (state[iIndex] + jIndex) & 0xff;
            
            swap(state,iIndex,jIndex);
            
            // Keystream
            int k = (state[(state[iIndex] + state[jIndex])&0xff]);
            
            data[offset+v] = (byte)(k ^ data[offset+v]);
        }
    }
}
