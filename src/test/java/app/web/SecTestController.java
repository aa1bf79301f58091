/*
 * Test endpoints for the sign-security checks. run and open count their calls in a shared counter.
 * headers answers the access-token and sign headers the request carried. forward calls this same
 * server through SecEchoClient, so tests can see which headers an outgoing Feign call carries.
 * upload echoes a multipart request's content type, file name and file content.
 */
package app.web;

import app.feign.SecEchoClient;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/sec-test")
public class SecTestController {
	/**
	 * Public, so tests read the count directly; atomic because requests are served on different
	 * threads.
	 */
	public final AtomicInteger runs = new AtomicInteger();

	@Autowired
	private SecEchoClient client;

	@PostMapping({"/run", "/open"})
	public String run() {
		runs.incrementAndGet();
		return "ran";
	}

	/** Calls this same server through the Feign client and answers the headers that call carried. */
	@RequestMapping("/forward")
	public Map<String, String> forward(HttpServletRequest request) {
		// The base URL uses the port this request arrived on, so the Feign call reaches the same
		// server on whichever random port it runs.
		return client.headers(URI.create("http://localhost:" + request.getLocalPort()));
	}

	@GetMapping("/headers")
	public Map<String, String> headers(HttpServletRequest request) {
		Map<String, String> headers = new HashMap<>();
		for (String name : new String[] {"access-token", "sign"}) {
			// Absent headers are left out rather than mapped to null, so a call without them
			// answers an empty map.
			if (request.getHeader(name) != null) {
				headers.put(name, request.getHeader(name));
			}
		}
		return headers;
	}

	@PostMapping("/upload")
	public String upload(HttpServletRequest request, @RequestPart("file") MultipartFile file) throws Exception {
		// Splitting at ";" drops any parameters after the media type, so "multipart/form-data;
		// boundary=..." gives "multipart/form-data". The file bytes are decoded with the platform
		// default charset.
		return request.getContentType().split(";")[0] + " " + file.getOriginalFilename() + " " + new String(file.getBytes());
	}
}
