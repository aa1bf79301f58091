/*
 * Copies the token and signature headers of each incoming request into RequestHeaderHolder before
 * the handler runs, and clears the holder once the request completes.
 */
package app.sdp.core.security;

import app.sdp.core.feignUtils.RequestHeaderHolder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**   
 *   
 * Description: 保存请求的令牌与安全签名头部，供 Feign 调用向下一级传递；请求结束后清除
 */
public class RequestHandlerInterceptor implements HandlerInterceptor {
	private static final String[] SIGN_HEADERS = {"access-token", "sign-security", "sign"};

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		for (String header : SIGN_HEADERS) {
			// Headers that are absent are skipped, so the holder only gets the headers the request
			// carried.
			if (request.getHeader(header) != null) {
				RequestHeaderHolder.set(header, request.getHeader(header));
			}
		}
		// Always lets the request go on, because this interceptor only records headers.
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// Spring calls this even when the handler threw, so the holder is cleared after failures
		// too.
		RequestHeaderHolder.remove();
	}
}
