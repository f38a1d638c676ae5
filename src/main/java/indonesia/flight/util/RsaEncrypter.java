/*
 * Encrypts bytes with an RSA public key given as PEM text. encrypt strips the BEGIN and END lines,
 * and parsePublicKey Base64-decodes the rest as an X.509 key spec. The key is then used for RSA
 * with OAEP, SHA-1 and MGF1 padding. The key factory and the cipher both come from the provider
 * that the static block registers, which runs when the class loads, before either call.
 */
package indonesia.flight.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class RsaEncrypter {

	// The "SC" provider that key parsing and the cipher ask for is Spongy Castle's.
	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private static PublicKey parsePublicKey(final String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		// Uses the "SC" security provider for key parsing, registered above.
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA", "SC");
		// After the header lines are removed, key must be plain Base64 text.
		final byte[] decoded = Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT);
		final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
		final PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

	public static byte[] encrypt(final byte[] data, final String publicKey) throws
			UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		final PublicKey rsaPublicKey = parsePublicKey(stripPemHeaders(publicKey));
		// With OAEP and SHA-1, one call takes at most the key size in bytes minus 42, e.g. 214
		// bytes for a 2048-bit key.
		final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding", "SC");
		cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
		return cipher.doFinal(data);
	}

	private static String stripPemHeaders(final String pem) {
		final StringBuilder sb = new StringBuilder();
		// Splits only on newline characters; trim removes any trailing carriage return, so CRLF
		// input works as well. E.g. a header line, AAA, BBB and a footer line yield AAABBB.
		for (final String line : pem.split("\n")) {
			if (!line.contains("BEGIN PUBLIC KEY") && !line.contains("END PUBLIC KEY")) {
				sb.append(line.trim());
			}
		}
		return sb.toString().trim();
	}
}
