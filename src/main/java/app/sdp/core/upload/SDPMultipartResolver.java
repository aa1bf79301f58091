/*
 * Defines two Spring beans. One is the multipart limits for incoming servlet uploads. The other is
 * a Feign encoder that can send form and file bodies, and it passes other bodies to Spring's
 * message-converter encoder.
 */
package app.sdp.core.upload;

import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import jakarta.servlet.MultipartConfigElement;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

/**
 * 上传配置，单个文件和单次请求最大为 1895825408 字节（约 1.77G）。
 * 同时提供支持表单上传的 Feign 编码器。
 */

@Configuration
public class SDPMultipartResolver {

    /**
     * Held as an ObjectFactory, so SpringEncoder resolves the converters when it encodes rather
     * than when this bean is built.
     */
    @Autowired
    private ObjectFactory<HttpMessageConverters> messageConverters;

    @Bean
    public MultipartConfigElement multipartConfigElement() {
        MultipartConfigFactory factory = new MultipartConfigFactory();
        // 缓冲区阈值为 0，上传的文件直接写入磁盘
        factory.setFileSizeThreshold(DataSize.ofBytes(0L)); //缓冲区
        // 最大允许单次传输数据大小
        factory.setMaxFileSize(DataSize.ofBytes(1895825408L));//单个数据大小
        // This matches the per-file limit, so one file of exactly 1895825408 bytes is still
        // rejected. Boundaries and part headers push the whole request past this cap.
        factory.setMaxRequestSize(DataSize.ofBytes(1895825408L));  /// 总数据大小
        // Builds the MultipartConfigElement that Spring Boot applies to its multipart handling.
        return factory.createMultipartConfig();
    }

    @Bean
    public Encoder feignFormEncoder() {
        // SpringFormEncoder handles form and multipart bodies itself and delegates everything else
        // to the wrapped SpringEncoder.
        return new SpringFormEncoder(new SpringEncoder(messageConverters));
    }
}
