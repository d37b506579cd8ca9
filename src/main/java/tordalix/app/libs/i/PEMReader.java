/*
 * Wraps Bouncy Castle's PEMParser so each read yields a JCA key or key pair rather than its ASN.1
 * holder. close releases the parser and, through it, the wrapped reader.
 */
package tordalix.app.libs.i;

import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Reads one PEM object as a Key or KeyPair, with Bouncy Castle's PEMParser, the served
 * replacement of its old PEMReader.
 */
final class PEMReader {
	private final PEMParser parser;

	PEMReader(Reader reader) {
		parser = new PEMParser(reader);
	}

	Object readObject() throws IOException {
		Object pem = parser.readObject();
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		if (pem instanceof PEMKeyPair) {
			return converter.getKeyPair((PEMKeyPair) pem);
		}
		if (pem instanceof SubjectPublicKeyInfo) {
			return converter.getPublicKey((SubjectPublicKeyInfo) pem);
		}
		if (pem instanceof PrivateKeyInfo) {
			return converter.getPrivateKey((PrivateKeyInfo) pem);
		}
		// Other objects, such as certificates, come back as the parser's own type, and null at the
		// end of input passes straight through.
		return pem;
	}

	void close() throws IOException {
		parser.close();
	}
}
