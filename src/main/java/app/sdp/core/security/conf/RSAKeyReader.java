/*
 * After injection, reads every PEM file that matches a configurable resource pattern and turns
 * each one into an RSA key. It keeps one public and one private key for other components to fetch.
 * Files that contain PRIVATE KEY are parsed as PKCS#8, and all others as X.509. When several files
 * of one kind match, the last one read replaces the earlier ones.
 */
package app.sdp.core.security.conf;

import jakarta.annotation.PostConstruct;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**   
 *   
 * Description: 读取RSA公私密钥对文件（PEM格式：PUBLIC KEY 为X.509，PRIVATE KEY 为PKCS#8）
 */
@Component
public class RSAKeyReader {
	private static final Logger logger = LoggerFactory.getLogger(RSAKeyReader.class);

	/**
	 * A resource pattern that by default matches every .key file under classpath secret, at any
	 * depth.
	 */
	@Value("${sdp.frame.rsa-key-secret:classpath:secret/**/*.key}")
	private String rsaKeySecret;

	private PublicKey publicKey;

	private PrivateKey privateKey;

	/**
	 * A missing or unreadable key file is logged and leaves that key null.
	 */
	@PostConstruct
	public void readKeys() {
		// A single try wraps the whole loop, so the first file that fails stops the reading and
		// files after it are not loaded either. The error is only logged.
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			for (Resource resource : new PathMatchingResourcePatternResolver().getResources(rsaKeySecret)) {
				String pem = StreamUtils.copyToString(resource.getInputStream(), StandardCharsets.US_ASCII);
				// Strips the BEGIN and END lines, then decodes the rest with the MIME decoder,
				// which skips the line breaks inside the body.
				byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
				if (pem.contains("PRIVATE KEY")) {
					privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(der));
				} else {
					publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(der));
				}
			}
		} catch (Exception e) {
			logger.error("读取RSA密钥文件" + rsaKeySecret + "失败：" + e.getMessage());
		}
		// Runs after the catch, so a pair that was only half read also gets a warning.
		if (!isConfigKeyCorrect()) {
			logger.warn("RSA公私密钥对文件" + rsaKeySecret + "不完整");
		}
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * True only when both keys were loaded.
	 */
	public boolean isConfigKeyCorrect() {
		return publicKey != null && privateKey != null;
	}
}
