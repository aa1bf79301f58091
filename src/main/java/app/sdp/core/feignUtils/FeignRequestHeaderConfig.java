/*
 * Copies every header stored for the current thread in RequestHeaderHolder onto each outgoing
 * Feign request, so headers captured earlier are sent on to the next service call.
 */
package app.sdp.core.feignUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Configuration;

/**
 * Feign 请求头拦截器
 *
 */
@Configuration
public class FeignRequestHeaderConfig implements RequestInterceptor {
    private static final Log logger = LogFactory.getLog(FeignRequestHeaderConfig.class);
    @Override
    public void apply(RequestTemplate requestTemplate) {
        Map<String, String> contextHeadersMap = RequestHeaderHolder.get();
        // The map is null when nothing was set on this thread or after remove(); the request then
        // goes out with only its own headers.
        if (contextHeadersMap != null) {
            for (Map.Entry<String, String> headerEntry : contextHeadersMap.entrySet()) {
                // Each stored key becomes a request header carrying its stored value.
                requestTemplate.header(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }
}
