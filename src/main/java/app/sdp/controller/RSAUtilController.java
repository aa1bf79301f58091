/*
 * Exposes two POST endpoints under /sdp that RSA-encrypt a JSON "content" string with the
 * configured public key, or decrypt it with the private key. Both build a map holding the input,
 * the result and a boolean "flag". A missing "content" key or any thrown exception sets flag to
 * false and adds a "msg" entry. The key material comes from the injected RSAKeyReader.
 */
package app.sdp.controller;

import app.sdp.core.security.conf.RSAKeyReader;
import app.sdp.core.security.utils.SDPRsaUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**   
 *   
 * Description: 开启RSA 安全签名校验后，提供RSA 工具类（加密/解密） 
 */
@RestController
@Scope("prototype")
@RequestMapping("/sdp")
public class RSAUtilController {
	/**
	 * Key source for both endpoints: encrypt uses its public key and decode uses its private key.
	 */
	@Autowired
	private RSAKeyReader rsaKeyReader;
	public static final Logger logger = LoggerFactory.getLogger(RSAUtilController.class);

	/**
	 * RSA加密
	 * @throws Exception 
	 */
	@RequestMapping(value = "/encrypt",method = RequestMethod.POST,produces = "application/json")
	public Map<String, Object> sdpEncrypt(@RequestBody Map<String, String> params) throws Exception {
		Map<String, Object> result = new HashMap<>();
		// Starts true and is cleared only by a missing "content" or a caught exception; it is
		// added last, so every response carries it.
		boolean flag = true;
		
		try {
			String encryptResult = "";
			// A body without this key, such as {"text":"abc"}, yields null and takes the else
			// branch.
			String secretContent = params.get("content");
			
			if(secretContent != null) {
				encryptResult = SDPRsaUtil.encrypt(secretContent,rsaKeyReader.getPublicKey());
				result.put("content", secretContent);
				result.put("encryptResult", encryptResult);
			}else {
				flag = false;
				
				logger.error("** 请设置传入的JSON数据格式：{\"content\":\"需要加密的字符串\"} **");
				result.put("msg", "** 请设置传入的JSON数据格式：{\"content\":\"需要加密的字符串\"} **");
			}
		} catch (Exception e) {
			// Exceptions end here instead of propagating, so the caller receives a normal map with
			// flag false and the exception message.
			e.printStackTrace();
			flag = false;
			result.put("msg", e.getMessage());
		}
		
		result.put("flag", flag);
		return result;
	}
	
	/**
	 * RSA解密
	 * @throws Exception 
	 */
	@RequestMapping(value = "/decode",method = RequestMethod.POST,produces = "application/json")
	public Map<String, Object> sdpDecode(@RequestBody Map<String, String> params) throws Exception {
		Map<String, Object> result = new HashMap<>();
		boolean flag = true;
		
		try {
			String dencryptResult = "";
			String decodeContent = params.get("content");
			
			if(decodeContent != null) {
				// Mirrors the encrypt path but uses the private key; the plaintext is returned
				// under "dencryptResult", which callers must read as spelled.
				dencryptResult = SDPRsaUtil.decode(decodeContent,rsaKeyReader.getPrivateKey());
				result.put("content", decodeContent);
				result.put("dencryptResult", dencryptResult);
			}else {
				flag = false;
				
				logger.error("** 请设置传入的JSON数据格式：{\"content\":\"需要解密的字符串\"} **");
				result.put("msg", "** 请设置传入的JSON数据格式：{\"content\":\"需要解密的字符串\"} **");
			}
		}catch (Exception e) {
			e.printStackTrace();
			flag = false;
			result.put("msg", e.getMessage());
		}
		
		result.put("flag", flag);
		return result;
	}
}
