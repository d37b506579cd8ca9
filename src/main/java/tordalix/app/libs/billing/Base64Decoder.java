/*
 * Turns the library's unchecked decoding failures into the checked Base64DecoderException, which
 * callers must handle.
 */
package tordalix.app.libs.billing;

import org.bouncycastle.util.encoders.Base64;

/** Base64 decoding for the purchase checks, handed on to Bouncy Castle's Base64. */
public class Base64Decoder {

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return Base64.decode(s);
        } catch (RuntimeException e) {
            // Only the message is carried over; the original exception is not attached.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
