/*
 * Provides RSA key handling on top of Bouncy Castle: reading PEM keys from files or strings,
 * writing a fresh 2048-bit key pair to two PEM files, SHA1withRSA signing and verification, and
 * RSA/ECB/PKCS1Padding encryption and decryption. The class holds no state, so each call builds
 * its own reader, generator, Signature or Cipher. Keys pass between calls inside KeyWrapper. Key
 * generation needs the Bouncy Castle provider, which RsaProvider registers before it creates the
 * shared instance.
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

public class RsaOperations
{
  public KeyWrapper loadKey(File paramFile)
    throws FileNotFoundException, IOException, ClassNotFoundException, InvalidKeySpecException, NoSuchAlgorithmException
  {
    PEMReader reader =  new PEMReader(new FileReader(paramFile));
    // The decoded object is cast to Key, so a file holding a key pair throws ClassCastException
    // here; loadPrivateKey is the method for that file.
    Key localKey = (Key) reader.readObject();
    reader.close();
    return new KeyWrapper(localKey);
  }

  public KeyWrapper parseKey(String paramString)
    throws IOException, ClassNotFoundException, InvalidKeySpecException, NoSuchAlgorithmException
  {
    PEMReader reader = new PEMReader(new StringReader(paramString));
    // Works like loadKey but over a string; RsaProvider.loadCachedKey passes it the text of a raw
    // resource.
    Key localKey = (Key) reader.readObject();
    reader.close();
    return new KeyWrapper(localKey);
  }

  // Writes the public key to the first file and the whole key pair to the second
  public void generateKeyFiles(File publicKeyFile, File keyPairFile)
    throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException
  {
    SecureRandom localSecureRandom = new SecureRandom();
    // The "BC" provider name requires Bouncy Castle to be registered first, or this throws
    // NoSuchProviderException.
    KeyPairGenerator localKeyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
    localKeyPairGenerator.initialize(2048, localSecureRandom);
    KeyPair localKeyPair = localKeyPairGenerator.generateKeyPair();
    PublicKey localPublicKey = localKeyPair.getPublic();
    PEMWriter writer = new PEMWriter(new FileWriter(publicKeyFile));
    writer.writeObject(localPublicKey);
    writer.close();
    // This pair file is what loadPrivateKey expects, since that method casts the decoded object to
    // KeyPair.
    writer = new PEMWriter(new FileWriter(keyPairFile));
    writer.writeObject(localKeyPair);
    writer.close();

  }

  public boolean verifySignature(byte[] data, byte[] signature, KeyWrapper paramKeyWrapper)
    throws SignatureException, InvalidKeyException, NoSuchAlgorithmException
  {
    Signature localSignature = Signature.getInstance("SHA1withRSA");
    // Only a PublicKey passes this cast. verify returns false when the data or key do not match
    // what sign used.
    localSignature.initVerify((PublicKey) paramKeyWrapper.getKey());
    localSignature.update(data);
    return localSignature.verify(signature);
  }

  public byte[] encrypt(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
    throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
  {
    // With a 2048-bit key the input limit is 245 bytes, which is 256 minus 11 bytes of PKCS#1
    // padding, and the output is 256 bytes.
    Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    // Longer input than the key allows throws
    // IllegalBlockSizeException.
    localCipher.init(Cipher.ENCRYPT_MODE, paramKeyWrapper.getKey(), new SecureRandom());
    return localCipher.doFinal(paramArrayOfByte);
  }

  public KeyWrapper loadPrivateKey(File paramFile)
    throws FileNotFoundException, IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException
  {
    PEMReader reader = new PEMReader(new FileReader(paramFile));
    // The file must decode to a whole key pair, such as the second file from generateKeyFiles, and
    // only its private half is kept.
    KeyPair localKeyPair = (KeyPair) reader.readObject();
    Key localKey = localKeyPair.getPrivate();
    reader.close();
    return new KeyWrapper(localKey); 
  }

  public byte[] decrypt(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
    throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
  {
    // No SecureRandom is passed here because decryption adds no random padding.
    Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    // A wrong key or altered data gives BadPaddingException.
    localCipher.init(Cipher.DECRYPT_MODE, paramKeyWrapper.getKey());
    return localCipher.doFinal(paramArrayOfByte);
  }

  public byte[] sign(byte[] paramArrayOfByte, KeyWrapper paramKeyWrapper)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
  {
    Signature localSignature = Signature.getInstance("SHA1withRSA");
    // Only a PrivateKey passes this cast. The SHA-1 digest of the input is what gets signed,
    // giving 256 bytes for a 2048-bit key.
    localSignature.initSign((PrivateKey) paramKeyWrapper.getKey(), new SecureRandom());
    localSignature.update(paramArrayOfByte);
    return localSignature.sign();
  }
}
