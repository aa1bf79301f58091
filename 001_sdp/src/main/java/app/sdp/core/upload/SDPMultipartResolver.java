/*
 * Active only when sdp.frame.multipart-open is "true". Supplies the servlet multipart upload
 * limits and, if sdp.frame.feign-multipart-open is also "true", a Feign encoder that can send form
 * and multipart bodies. That encoder builds on Spring's encoder using the application's message
 * converters.
 */
package app.sdp.core.upload;

import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import javax.servlet.MultipartConfigElement;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

/**
 * SDP文件上传专属配置参数
 *
 */
@ConditionalOnProperty(name = "sdp.frame.multipart-open", havingValue = "true")
@Configuration
public class SDPMultipartResolver {

    /**
     * Held as an ObjectFactory so the converters are fetched on demand rather than at injection
     * time.
     */
    @Autowired
    private ObjectFactory<HttpMessageConverters> messageConverters;

    /**
     * Sdp文件上传参数配置
     * Configure Multi File Upload.
     */
    @Bean
    public MultipartConfigElement multipartConfigElement() {
        MultipartConfigFactory factory = new MultipartConfigFactory();
        //写入磁盘的阈值
        factory.setFileSizeThreshold(DataSize.ofBytes(0L));
        //单文件大小最大
        factory.setMaxFileSize(DataSize.ofBytes(1_895_825_408L));
        //总上传数据大小
        factory.setMaxRequestSize(DataSize.ofBytes(1_895_825_408L));
        return factory.createMultipartConfig();
    }

    /**
     * 注册feign自定义编码器
     */
    @ConditionalOnProperty(name = "sdp.frame.feign-multipart-open", havingValue = "true")
    @Bean
    public Encoder feignFormEncoder() {
        return new SpringFormEncoder(new SpringEncoder(messageConverters));
    }
}
