/*
 * A servlet filter that admits a request only when it carries an RSA-signed access token. Requests
 * pass straight through when the feature is off, when the normalized path is whitelisted, or when
 * the request is an OPTIONS preflight without a content-type. Otherwise it requires an
 * access-token header and either a sign-security or a sign header. It decrypts the signature with
 * the private key and continues the chain only if the result equals the token, ignoring case. A
 * failure writes a JSON error body and skips the chain.
 */
package app.sdp.core.security;

import app.sdp.core.security.conf.RSAKeyReader;
import app.sdp.core.security.utils.SDPRsaUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.filter.GenericFilterBean;

/**   
 *   
 * Description: 安全签名过滤器
 */
public class SDPSecurityFilter extends GenericFilterBean{
	private static final Logger logger = LoggerFactory.getLogger(SDPSecurityFilter.class);

	/**
	 * When false, doFilter forwards every request without inspecting it.
	 */
	private Boolean supportSignSecurity = false;
	
	private List<String> allowApiList = new ArrayList<>();
	
	private RSAKeyReader rsaKeyReader;

	public SDPSecurityFilter(Boolean supportSignSecurity, List<String> allowApiList, RSAKeyReader rsaKeyReader) {
		this.supportSignSecurity = supportSignSecurity;
		// A null argument keeps the empty default, so allowedApi can call contains without a null
		// check.
		if(allowApiList != null) {
			this.allowApiList = allowApiList;
		}
		this.rsaKeyReader = rsaKeyReader;
	}

	@Override
	public void destroy() {

	}

	@CrossOrigin
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Map<String, String> headers = new HashMap<>();
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		
		// Strips the context path and any trailing slashes; for example, "/app/sdp/encrypt//" with
		// context "/app" becomes "/sdp/encrypt".
		String path = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length()).replaceAll("[/]+$", "");
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		//不启用安全签名认证
		if(!supportSignSecurity) {
			chain.doFilter(request, response);
			return ;
		}
		
		//放行列表中的接口，跳过安全签名认证
		if(allowedApi(path)) {
			chain.doFilter(request, response);
			return ;
		}
		
		Enumeration<String> headerNames = httpRequest.getHeaderNames();
		
		while(headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();

			// Names are lowercased for both matching and map keys, so "Access-Token" and
			// "access-token" are found by the same lookups below.
			if("sign-security".equals(headerName.toLowerCase()) || "sign".equals(headerName.toLowerCase()) 
					|| "content-type".equals(headerName.toLowerCase()) || "access-token".equals(headerName.toLowerCase())) {
				headers.put(headerName.toLowerCase(), httpRequest.getHeader(headerName));
			}
		}

		//没有content-type 头部的跨域预检请求(OPTIONS)，放过此接口
		if(headers.get("content-type") == null && "OPTIONS".equalsIgnoreCase(httpRequest.getMethod())) {
			chain.doFilter(request, response);
			return ;
		}
		
		//处理安全签名认证
		Map<String, Object> errorMsg = new HashMap<String, Object>();
		// These flags stop later checks once errorReturn has written a response, so at most one
		// error body is written and the chain is not invoked after a rejection.
		boolean accessExcute = true;
		boolean signExcute = true;
		
		if(!headers.keySet().contains("access-token")){
			errorMsg.put("errMsg", "此请求为非法请求，header头部请求令牌【access-token】不存在");
			
			accessExcute = false;
			errorReturn(errorMsg, httpResponse);
		}
		
		if(accessExcute){
			if(!(headers.keySet().contains("sign-security")||headers.keySet().contains("sign"))){
				errorMsg.put("errMsg", "此请求为非法请求，header头部安全签名【sign-security】或者【sign】不存在");
				signExcute = false;
				errorReturn(errorMsg, httpResponse);
			}
			
			if(signExcute){
				if(verifySign(headers.get("sign-security"), headers.get("sign"), headers.get("access-token"))){
					chain.doFilter(request, response);
				}else{
					errorMsg.put("errMsg", "此请求为非法请求，header头部安全签名【sign-security】或者【sign】不正确");
					errorReturn(errorMsg, httpResponse);
				}
			}
		}
	}

	/**
	 * 验证签名认证的合法性
	 */
	private Boolean verifySign(String signSecurity,String sign,String accessToken) {
		Boolean flag = true;
		
		try {
			if(rsaKeyReader.isConfigKeyCorrect()) {
				String signedText = null;
				
				// When both headers are present, sign-security takes precedence over sign.
				if (signSecurity != null) {
					signedText = signSecurity;
				} else {
					signedText = sign;
				}
				
				if (signedText != null) {
					// If the token is "abc123", a signature that decrypts to "ABC123" also passes;
					// a decryption failure lands in the catch and yields false.
					if (!accessToken.equalsIgnoreCase(SDPRsaUtil.decode(signedText, rsaKeyReader.getPrivateKey()))) {
						flag = false;
					}
				} else {
					flag = false;
				}
			}else {
				logger.error("----服务端公私密钥对文件不存在，令牌签名验证失败----");
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}finally {
			// Logs once for every failed outcome, including a missing key pair, a missing
			// signature and exceptions.
			if(!flag) {
				logger.error("----客户端【access-token】令牌签名验证失败----");
			}
		}
		
		return flag;
	}

	/**
	 * 判断接口是否在放行列表中
	 */
	private boolean allowedApi(String api) {
		// An exact string match, so "/sdp/toolcode/x" is not covered by a "/sdp/toolcode" entry.
		if(allowApiList.contains(api)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 错误输出信息
	 * @throws IOException
	 */
	private void errorReturn(Map<String, Object> errorMsg, HttpServletResponse httpResponse) throws IOException {
		// Must precede getWriter, because the servlet API ignores a character encoding set after
		// the writer is obtained.
		httpResponse.setCharacterEncoding("utf-8");
		PrintWriter pw = httpResponse.getWriter();
		// The "500" appears only in the JSON body; the HTTP status is not set here.
		errorMsg.put("code", "500");
		pw.println(JSONObject.valueToString(errorMsg));
		pw.flush();
		pw.close();			
	}
}
