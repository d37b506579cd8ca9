/*
 * A plain JUnit test of DefaultRsaOperations, run without Robolectric. Keys are written to PEM
 * files in a temporary folder and read back. It checks that decrypt undoes encrypt, and that a
 * signature verifies only for the exact bytes signed.
 */
package tordalix.app.libs.i;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DefaultRsaOperationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** PEM key files written and read back through Bouncy Castle's PEM classes: encrypt/decrypt and sign/verify. */
    @Test
    public void keyFilesRoundTrip() throws Exception {
        RsaProvider.getRsaOperations(); // registers Bouncy Castle
        RsaOperations rsa = new DefaultRsaOperations();
        // Two files: the public key alone, and the pair from which the private key is loaded.
        File publicPem = folder.newFile("public.pem"), pairPem = folder.newFile("pair.pem");
        rsa.generateKeyFiles(publicPem, pairPem);
        KeyWrapper publicKey = rsa.loadKey(publicPem), privateKey = rsa.loadPrivateKey(pairPem);

        byte[] secret = "otp-key".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(secret, rsa.decrypt(rsa.encrypt(secret, publicKey), privateKey));
        byte[] signature = rsa.sign(secret, privateKey);
        assertTrue(rsa.verifySignature(secret, signature, publicKey));
        // Changing one character of the message must fail verification.
        assertFalse(rsa.verifySignature("otp-kez".getBytes(StandardCharsets.UTF_8), signature, publicKey));
    }
}
