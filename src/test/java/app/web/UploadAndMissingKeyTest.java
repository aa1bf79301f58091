/*
 * Starts the server with the RSA key pattern matching no files, and checks that /sdp/encrypt then
 * answers flag false. It also checks multipart uploads end to end. That covers the configured
 * upload limits, the "secEcho" Feign client using the feignFormEncoder bean, and an upload through
 * SecEchoClient echoed back by SecTestController.
 */
package app.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.feign.SecEchoClient;

import feign.codec.Encoder;

import jakarta.servlet.MultipartConfigElement;

import java.net.URI;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cloud.openfeign.FeignClientFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The key pattern points at a folder with no key files, so no keys are loaded.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "sdp.frame.rsa-key-secret=classpath:no-such-secret/*.key")
class UploadAndMissingKeyTest {

	@LocalServerPort
	private int port;

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private SecEchoClient client;

	@Autowired
	private MultipartConfigElement multipartConfig;

	@Autowired
	private Encoder feignFormEncoder;

	@Autowired
	private FeignClientFactory feignClientFactory;

	@Test
	void encryptWithoutKeyFilesFails() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The answer must still be a JSON body, with flag false.
		String answer = rest.postForObject("/sdp/encrypt", new HttpEntity<>("{\"content\":\"token-1\"}", headers), String.class);
		assertFalse(new JSONObject(answer).getBoolean("flag"));
	}

	@Test
	void feignSendsAMultipartFile() {
		// Both the per-file and per-request limits must equal the same configured value.
		assertEquals(1895825408L, multipartConfig.getMaxFileSize());
		assertEquals(1895825408L, multipartConfig.getMaxRequestSize());
		// assertSame proves the secEcho client's own context returns the feignFormEncoder bean
		// itself.
		assertSame(feignFormEncoder, feignClientFactory.getInstance("secEcho", Encoder.class));
		// The echo "multipart/form-data a.txt file-body" shows that the Feign call sent a
		// multipart request with the file's name and content intact.
		assertEquals("multipart/form-data a.txt file-body", client.upload(URI.create("http://localhost:" + port),
				new MockMultipartFile("file", "a.txt", "text/plain", "file-body".getBytes())));
	}
}
