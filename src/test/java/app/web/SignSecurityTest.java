/*
 * Runs the server on a random port with sign security on. Paths outside the allow list need an
 * access-token header and a sign header holding that token encrypted with the RSA public key.
 * Calls to /sdp/encrypt and /sdp/decode round-trip a value. A Feign call made while serving a
 * request carries that request's headers. The controller's run counter shows which requests
 * reached the handler.
 */
package app.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.sdp.core.security.conf.RSAKeyReader;
import app.sdp.core.security.utils.SDPRsaUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * The allow-listed paths skip the check, while /sec-test/run is checked.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"sdp.frame.support-sign-security=true", "sdp.frame.allow-api-list=/sec-test/open,/sec-test/forward,/sec-test/headers",
		// two request threads: the Feign call is served while the outer request holds the other one
		"server.tomcat.threads.max=2", "server.tomcat.threads.min-spare=1"})
class SignSecurityTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private SecTestController controller;

	@Autowired
	private RSAKeyReader rsaKeyReader;

	// Headers come as alternating name and value, so the array length must be even; every request
	// is sent as JSON.
	private String post(String path, String body, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON);
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.set(headers[i], headers[i + 1]);
		}
		return rest.postForObject(path, new HttpEntity<>(body, httpHeaders), String.class);
	}

	private JSONObject json(String path, String body, String... headers) {
		return new JSONObject(post(path, body, headers));
	}

	private String encrypt(String content) throws Exception {
		// The server checks a sign value like this one: the token encrypted with the public key of
		// the same RSAKeyReader bean.
		return SDPRsaUtil.encrypt(content, rsaKeyReader.getPublicKey());
	}

	@Test
	void rsaToolsEncryptAndDecode() throws Exception {
		// The token "admin" is signed with its own encryption, which makes these tool calls signed
		// requests.
		String[] signed = {"access-token", "admin", "sign", encrypt("admin")};
		JSONObject encrypted = json("/sdp/encrypt", "{\"content\":\"token-1\"}", signed);
		assertTrue(encrypted.getBoolean("flag"));
		assertEquals("token-1", encrypted.getString("content"));
		// The cipher from encrypt goes back through decode, which must return the original
		// "token-1".
		String cipher = encrypted.getString("encryptResult");
		JSONObject decoded = json("/sdp/decode", "{\"content\":\"" + cipher + "\"}", signed);
		assertTrue(decoded.getBoolean("flag"));
		assertEquals("token-1", decoded.getString("dencryptResult"));

		// A body without "content" answers flag false and a message describing the expected JSON
		// shape.
		JSONObject missing = json("/sdp/encrypt", "{}", signed);
		assertFalse(missing.getBoolean("flag"));
		assertEquals("** 请设置传入的JSON数据格式：{\"content\":\"需要加密的字符串\"} **", missing.getString("msg"));
		assertEquals("** 请设置传入的JSON数据格式：{\"content\":\"需要解密的字符串\"} **",
				json("/sdp/decode", "{}", signed).getString("msg"));

		// the tools themselves take a signed request: an unsigned caller neither signs nor decodes
		assertEquals("500", json("/sdp/encrypt", "{\"content\":\"token-1\"}").getString("code"));
		// Without a signature, decode's answer lacks the dencryptResult key.
		assertFalse(json("/sdp/decode", "{\"content\":\"" + cipher + "\"}").has("dencryptResult"));
	}

	@Test
	void signedRequestsAreChecked() throws Exception {
		// With no headers at all, the request is rejected with code "500" and an error naming the
		// missing access-token.
		JSONObject noToken = json("/sec-test/run", "{}");
		assertEquals("此请求为非法请求，header头部请求令牌【access-token】不存在", noToken.getString("errMsg"));
		assertEquals("500", noToken.getString("code"));
		assertEquals("此请求为非法请求，header头部安全签名【sign-security】或者【sign】不存在",
				json("/sec-test/run", "{}", "access-token", "token-1").getString("errMsg"));
		// A sign made from "token-2" does not match access-token "token-1".
		assertEquals("此请求为非法请求，header头部安全签名【sign-security】或者【sign】不正确",
				json("/sec-test/run", "{}", "access-token", "token-1", "sign", encrypt("token-2")).getString("errMsg"));
		// None of the three rejected requests reached the handler.
		assertEquals(0, controller.runs.get());

		assertEquals("ran", post("/sec-test/run", "{}", "access-token", "token-1", "sign", encrypt("token-1")));
		// /sec-test/open is allow-listed, so it runs without headers.
		assertEquals("ran", post("/sec-test/open", "{}"));
		// a request without a content-type is checked too
		assertEquals("此请求为非法请求，header头部请求令牌【access-token】不存在",
				new JSONObject(rest.postForObject("/sec-test/run", null, String.class)).getString("errMsg"));
		// Two runs counted: the signed call and the open one.
		assertEquals(2, controller.runs.get());
	}

	@Test
	void feignCallsCarryTheRequestsSignHeaders() throws Exception {
		String sign = encrypt("token-1");
		// forward is allow-listed, yet the Feign call it makes carries the incoming access-token
		// and sign, as echoed back by /sec-test/headers.
		assertEquals(Map.of("access-token", "token-1", "sign", sign),
				json("/sec-test/forward", "{}", "access-token", "token-1", "sign", sign).toMap());
		// both request threads held the headers above: they are gone once those requests completed
		assertEquals(Map.of(), new JSONObject(rest.getForObject("/sec-test/forward", String.class)).toMap());
	}
}
