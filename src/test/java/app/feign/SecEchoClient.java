package app.feign;

import java.net.URI;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * Created in every test context: the fixed url needs no server, each call names its server by the URI argument.
 */
@FeignClient(name = "secEcho", url = "http://localhost")
public interface SecEchoClient {

	@GetMapping("/sec-test/headers")
	Map<String, String> headers(URI server);

	@PostMapping(value = "/sec-test/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	String upload(URI server, @RequestPart("file") MultipartFile file);
}
