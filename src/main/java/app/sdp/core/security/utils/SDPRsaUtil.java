/*
 * Static RSA helpers. encrypt turns UTF-8 text into Base64 ciphertext with a public key, and
 * decode reverses this with the matching private key.
 */
package app.sdp.core.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**   
 *   
 * Description: RSA加密/解密工具，密文为Base64文本
 */
public class SDPRsaUtil {
	/**
	 * Both methods must use the same transformation, or decode cannot undo encrypt.
	 */
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * With PKCS#1 v1.5 padding one block holds at most the key size in bytes minus 11, for example
	 * 245 bytes for a 2048-bit key. Longer text makes doFinal throw.
	 */
	public static String encrypt(String text, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String cipherText, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
	}
}
