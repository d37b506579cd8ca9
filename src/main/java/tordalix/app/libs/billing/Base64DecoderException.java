/*
 * Checked failure raised by Base64Decoder.decode, carrying the message.
 */
package tordalix.app.libs.billing;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
