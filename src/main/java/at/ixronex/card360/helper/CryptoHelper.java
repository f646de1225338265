/*
 * Decrypts AES data with a key derived from a password. The public decrypt turns the password into
 * a 128-bit key with PBKDF2 and the salt from Constants. It then hands that key and the IV string
 * to the private decrypt, which runs AES in CBC mode with PKCS5 padding. Any failure is printed
 * and reported as a null result.
 */
package at.ixronex.card360.helper;

import at.ixronex.card360.constants.Constants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	/**
	 * Callers must check for null: a wrong password, a short IV string and corrupt data all end in
	 * the catch below.
	 */
	public static byte[] decrypt(String cryptKey, String initialVector, byte[] srcBuff) {
		byte[] dstBuff = null;
		try {
			// Get AES key from password
			SecretKey secret = getSecret(cryptKey.toCharArray(), Constants.CRYPTO_SALT);
			dstBuff = decrypt(secret, initialVector, srcBuff);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dstBuff;
	}

	private static byte[] decrypt(SecretKey key, String initialVector, byte[] srcBuff) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		byte[] dstBuff;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, getInitializationVector(initialVector));

		dstBuff = cipher.doFinal(srcBuff);

		return dstBuff;
	}

	private static IvParameterSpec getInitializationVector(String initializationVector) {
		// Uses the first 16 characters, turned into bytes with the default charset. AES needs
		// exactly 16 IV bytes, so fewer characters throw and multi-byte characters make the IV too
		// long.
		final IvParameterSpec ivparams = new IvParameterSpec(initializationVector.substring(0, 16).getBytes());
		return ivparams;
	}

	private static SecretKey getSecret(char[] cryptKey, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Number of PBKDF2 hardening rounds to use.
		final int iterations = 15001;
		// Generate a 128-bit key
		final int outputKeyLength = 128;

		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec keySpec = new PBEKeySpec(cryptKey, salt, iterations, outputKeyLength);
		SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
		// Rewraps the derived bytes as an AES key so the cipher accepts it; the key that the
		// PBKDF2 factory returns is not typed for AES.
		SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
		return secret;
	}

}
