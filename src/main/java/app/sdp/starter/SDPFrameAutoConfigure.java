/*
 * Spring configuration class whose single bean method logs an initialization message and registers
 * another instance of this same class as a bean.
 */
package app.sdp.starter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SDP 框架的自动配置。
 */
@Configuration
public class SDPFrameAutoConfigure {

    private static final Logger LOGGER = LoggerFactory.getLogger(SDPFrameAutoConfigure.class);

    @Bean
    public SDPFrameAutoConfigure initSDPFrameFactory(){
        LOGGER.info("SDP Framework Initialize Success.");
        return new SDPFrameAutoConfigure();
    }

}
