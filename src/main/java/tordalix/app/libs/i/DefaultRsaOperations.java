/*
 * Overrides every method of RsaOperations with the same steps and marks each one final: reading
 * PEM keys from a file or string, generating a 2048-bit RSA key pair through the Bouncy Castle
 * "BC" provider, SHA1withRSA signing and verification, and RSA/ECB/PKCS1Padding encryption and
 * decryption. Keys move between these methods inside KeyWrapper. generateKeyFiles produces the two
 * PEM files that loadKey and loadPrivateKey read back. The "BC" provider must be registered before
 * key generation is called.
 */
package tordalix.app.libs.i;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.openssl.PEMWriter;

public final class DefaultRsaOperations extends RsaOperations
{
	@Override
	public final KeyWrapper loadKey(File paramFile) throws FileNotFoundException,
			IOException, ClassNotFoundException, InvalidKeySpecException,
			NoSuchAlgorithmException {
	    // Whatever the PEM text decodes to must be a Key, or the cast throws ClassCastException,
	    // so the key pair file written by generateKeyFiles belongs to loadPrivateKey instead.
	    PEMReader reader =  new PEMReader(new FileReader(paramFile));
	    Key localKey = (Key) reader.readObject();
	    reader.close();
	    return new KeyWrapper(localKey);
	}

	@Override
	public final KeyWrapper parseKey(String paramString) throws IOException,
			ClassNotFoundException, InvalidKeySpecException,
			NoSuchAlgorithmException {
	    // Decodes the same way as loadKey, but from PEM text already held in memory.
	    PEMReader reader = new PEMReader(new StringReader(paramString));
	    Key localKey = (Key) reader.readObject();
	    reader.close();
	    return new KeyWrapper(localKey);
	}

	@Override
	public final void generateKeyFiles(File publicKeyFile, File keyPairFile) throws FileNotFoundException,
			IOException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchProviderException {
    SecureRandom localSecureRandom = new SecureRandom();
    // This throws NoSuchProviderException unless Bouncy Castle is registered under "BC";
    // RsaProvider.getRsaOperations registers it.
    KeyPairGenerator localKeyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
    localKeyPairGenerator.initialize(2048, localSecureRandom);
    KeyPair localKeyPair = localKeyPairGenerator.generateKeyPair();
    PublicKey localPublicKey = localKeyPair.getPublic();
    // FileWriter replaces any existing content. The first file gets only the public key, while the
    // second gets the whole pair, so that loadPrivateKey can later cast it to KeyPair.
    PEMWriter writer = new PEMWriter(new FileWriter(publicKeyFile));
    writer.writeObject(localPublicKey);
    writer.close();
    writer = new PEMWriter(new FileWriter(keyPairFile));
    writer.writeObject(localKeyPair);
    writer.close();
	}

  @Override
	public final boolean verifySignature(byte[] data, byte[] signature, KeyWrapper paramKeyWrapper)
                  throws SignatureException, InvalidKeyException, NoSuchAlgorithmException
          {
            // The algorithm must match the one in sign. The wrapped key must be a PublicKey or the
            // cast throws ClassCastException. A signature that does not match the data or key
            // returns false, while a badly formed one may throw SignatureException instead.
            Signature localSignature = Signature.getInstance("SHA1withRSA");
            localSignature.initVerify((PublicKey) paramKeyWrapper.getKey());
            localSignature.update(data);
            return localSignature.verify(signature);
          }

  @Override
	public final byte[] encrypt(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
                  throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
          {
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, which is 245
            // bytes for a 2048-bit key. The random padding makes two encryptions of the same bytes
            // differ.
            Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Each call returns one 256-byte block for a 2048-bit
            // key.
            localCipher.init(Cipher.ENCRYPT_MODE, paramKeyWrapper.getKey(), new SecureRandom());
            return localCipher.doFinal(paramArrayOfByte);
          }

  @Override
	public final KeyWrapper loadPrivateKey(File paramFile) throws FileNotFoundException,
                  IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException
          {
            PEMReader reader = new PEMReader(new FileReader(paramFile));
            KeyPair localKeyPair = (KeyPair) reader.readObject();
            Key localKey = localKeyPair.getPrivate();
            reader.close();
            return new KeyWrapper(localKey); 
          }

  @Override
	public final byte[] decrypt(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
                  throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
          {
            // Uses the same transformation string as encrypt, and the two must agree for a round
            // trip to work.
            Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Input must be one whole block, and a wrong key gives
            // BadPaddingException.
            localCipher.init(Cipher.DECRYPT_MODE, paramKeyWrapper.getKey());
            return localCipher.doFinal(paramArrayOfByte);
          }

  @Override
	public final byte[] sign(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
                  throws NoSuchAlgorithmException, InvalidKeyException, SignatureException 
          {
            // The wrapped key must be a PrivateKey, such as one returned by loadPrivateKey. For a
            // 2048-bit key the result is 256 bytes, and verifySignature checks it with the
            // matching public key.
            Signature localSignature = Signature.getInstance("SHA1withRSA");
            localSignature.initSign((PrivateKey) paramKeyWrapper.getKey(), new SecureRandom());
            localSignature.update(paramArrayOfByte);
            return localSignature.sign();
          }  	
}
