/*
 * Builds the Redis templates used when sdp.frame.redis-open is true. The string template bean and
 * the general template bean are both completed by one shared helper, which attaches a Jedis
 * connection factory and a JSON value serializer. Each helper call creates its own connection
 * factory and pool from the injected spring.redis.* and jedis.pool.* settings, so the two
 * templates do not share connections. A missing host or port makes bean creation fail with an
 * IllegalArgumentException.
 */
package app.sdp.redis;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis 模板配置
 */
@Configuration
@ConditionalOnMissingClass
@ConditionalOnProperty(name = "sdp.frame.redis-open", havingValue = "true")
public class RedisConfig {

    /**
     * The null default lets the host check in connectionFactory detect an absent setting.
     */
    @Value("${spring.redis.host:#{null}}")
    private String hostName;//地址

    /**
     * Zero marks the port as unset, and connectionFactory refuses to continue with it.
     */
    @Value("${spring.redis.port:0}")
    private int port = 0;//端口

    @Value("${spring.redis.password:#{null}}")
    private String password;//密码

    /**
     * Zero for maxIdle, maxTotal or maxWaitMillis keeps the JedisPoolConfig default instead of
     * applying zero.
     */
    @Value("${jedis.pool.maxIdle:0}")
    private int maxIdle = 0;//空闲的最大连接数

    @Value("${jedis.pool.maxTotal:0}")
    private int maxTotal = 0;//最大实际连接数

    /**
     * Database 0 is never passed on, leaving the factory's own default database.
     */
    @Value("${spring.redis.database:0}")
    private int index = 0;//缓存索引

    @Value("${jedis.pool.maxWaitMillis:0}")
    private long maxWaitMillis = 0;//当连接池资源耗尽时，调用者最大阻塞的时间，否则异常

    @Value("${jedis.pool.testOnBorrow:#{true}}")
    private boolean testOnBorrow = true;//检查链接的有效性

    @Value("${jedis.pool.testOnReturn:#{true}}")
    private boolean testOnReturn = true;//检查归还链接的有效性

    @Value("${sdp.frame.redis-open:#{false}}")
    private boolean redisOpen = false;

    private static final Log logger = LogFactory.getLog(RedisConfig.class);

    @Bean(name = "customStringTemplate")
    @ConditionalOnProperty(name = "sdp.frame.redis-open", havingValue = "true")
    public StringRedisTemplate stringRedisTemplate() {
        StringRedisTemplate template = new StringRedisTemplate();
        StringRedisTemplate strRedis = null;
        try {
            // The helper returns the same instance it was given, so the cast back to
            // StringRedisTemplate holds. Its value serializer is replaced by the JSON one too,
            // while its keys stay strings.
            strRedis = (StringRedisTemplate) getRedisTemplate(template);
            logger.info("SDPFrame initialization Jedis successful");
        } catch (Exception e) {
            // Any failure, including the host and port checks, surfaces as this exception and
            // stops the bean from being created.
            throw new IllegalArgumentException("SDPFrame初始化Jedis失败", e);
        }
        return strRedis;
    }

    @Bean(name = "customRedisTemplate")
    @ConditionalOnProperty(name = "sdp.frame.redis-open", havingValue = "true")
    public RedisTemplate redisTemplate() {
        RedisTemplate template = new RedisTemplate();
        try {
            template = getRedisTemplate(template);
        } catch (Exception e) {
            throw new IllegalArgumentException("SDPFrame初始化Jedis失败", e);
        }
        return template;
    }

    /**
     * 获得模板
     *
     * @return
     */
    private RedisTemplate getRedisTemplate(RedisTemplate template) throws Exception {
        // A new factory per call gives each template its own pool.
        template.setConnectionFactory(connectionFactory());
        // 使用 Jackson2JsonRedisSerialize 替换默认的 JdkSerializationRedisSerializer 来序列化和反序列化 Redis 的 value 值（默认使用 JDK 的序列化方式）
        Jackson2JsonRedisSerializer<Object> jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer<>(Object.class);
        ObjectMapper om = new ObjectMapper();
        // ANY visibility makes Jackson read and write fields directly, including private ones
        // without getters.
        om.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // 类型标识只接受应用自己的 app.* 类、JDK 的值与集合类型及其数组
        om.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
                .allowIfSubType(Pattern.compile("(\\[+L)?(app|java\\.(lang|util|math|time|sql))\\..*")).build(),
                ObjectMapper.DefaultTyping.NON_FINAL);
        // The mapper writes a class name with every non-final value and checks it against the
        // pattern on read. For example, "[Ljava.lang.String;" and "java.util.ArrayList" pass,
        // while "java.net.URL" fails because net is not in the list.
        jackson2JsonRedisSerializer.setObjectMapper(om);
        template.setValueSerializer(jackson2JsonRedisSerializer);
        // Called after the serializers are set, so the template initializes with them.
        template.afterPropertiesSet();
        return template;
    }

    /**
     * 配置redis连接工厂
     *
     * @return 连接工厂
     */
    private RedisConnectionFactory connectionFactory() {
        JedisConnectionFactory jedis = new JedisConnectionFactory();

        // An empty or missing host fails here, at startup, rather than at the first Redis call.
        if (!StringUtils.isEmpty(hostName)) {
            jedis.setHostName(hostName);
        } else {
            throw new IllegalArgumentException("spring.redis.host的地址不存在，必须是存在的Redis实际地址");
        }

        if (port != 0) {
            jedis.setPort(port);
        } else {
            throw new IllegalArgumentException("spring.redis.port的端口不存在，必须是存在的Redis实际端口");
        }

        if (!StringUtils.isEmpty(password)) {
            jedis.setPassword(password);
        }

        if (index != 0) {
            jedis.setDatabase(index);
        }

        // The pool config must be in place before afterPropertiesSet below, which builds the pool
        // from it.
        jedis.setPoolConfig(poolCofig());

        // 初始化连接pool
        jedis.afterPropertiesSet();

        return jedis;
    }

    /**
     * jedis连接池定义
     *
     * @return 连接池
     */
    private JedisPoolConfig poolCofig() {
        JedisPoolConfig poolCofig = new JedisPoolConfig();

        if (maxIdle != 0) {
            poolCofig.setMaxIdle(maxIdle);
        }

        if (maxTotal != 0) {
            poolCofig.setMaxTotal(maxTotal);
        }

        if (maxWaitMillis != 0) {
            poolCofig.setMaxWaitMillis(maxWaitMillis);
        }

        // Both validation flags are always applied and default to true, so each borrow and each
        // return checks the connection.
        poolCofig.setTestOnBorrow(testOnBorrow);

        poolCofig.setTestOnReturn(testOnReturn);

        return poolCofig;
    }

}
