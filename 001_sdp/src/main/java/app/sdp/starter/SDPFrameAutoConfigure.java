/*
 * Logs a startup message and registers a new instance of this configuration class as a bean named
 * initSDPFrameFactory.
 */
package app.sdp.starter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * SDPFrame framework automatic initialization program
 */
@Configuration
public class SDPFrameAutoConfigure {

    private static final Logger LOGGER = LoggerFactory.getLogger(SDPFrameAutoConfigure.class);

    /**
     * SDP Starter Customer Initialize Switch
     *
     */
    @Bean
    public SDPFrameAutoConfigure initSDPFrameFactory() {
        LOGGER.info("SDP Custom Framework Initialize Success.");
        return new SDPFrameAutoConfigure();
    }
}
