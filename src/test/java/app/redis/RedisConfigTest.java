/*
 * Runs against a Redis server on localhost:6379 using the framework's two custom templates. It
 * checks that the string template round-trips text, and that the object template stores a map as
 * JSON and reads an application type back. It also checks that this template refuses a value
 * naming java.awt.Point. Through an ApplicationContextRunner with only RedisConfig, it checks that
 * the beans exist only with redis-open and that a missing host or port fails start-up with a
 * message. Each Redis test deletes its key in finally.
 */
package app.redis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.sdp.redis.RedisConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * redis-open switches the RedisConfig beans on; host and port are the two values it requires.
 */
@SpringBootTest(properties = {"sdp.frame.redis-open=true", "spring.redis.host=localhost", "spring.redis.port=6379"})
@SuppressWarnings({"rawtypes", "unchecked"})
class RedisConfigTest {

	@Autowired
	@Qualifier("customStringTemplate")
	private StringRedisTemplate customStringTemplate;

	@Autowired
	@Qualifier("customRedisTemplate")
	private RedisTemplate customRedisTemplate;

	@Test
	void stringTemplateWritesAndReadsAString() {
		String key = "sdp-test:string";
		try {
			customStringTemplate.opsForValue().set(key, "hello sdp");
			assertThat(customStringTemplate.opsForValue().get(key)).isEqualTo("hello sdp");
		} finally {
			customStringTemplate.delete(key);
		}
	}

	@Test
	void redisTemplateKeepsAMapAsJson() {
		String key = "sdp-test:map";
		Map<String, Object> map = new HashMap<>();
		map.put("name", "sdp");
		map.put("size", 3);
		try {
			customRedisTemplate.opsForValue().set(key, map);
			assertThat(customRedisTemplate.opsForValue().get(key)).isEqualTo(map);
			// Reading raw bytes with the key serializer skips value deserialization, exposing the
			// stored JSON itself.
			byte[] raw = (byte[]) customRedisTemplate.execute((RedisCallback<byte[]>) connection ->
					connection.stringCommands().get(customRedisTemplate.getKeySerializer().serialize(key)));
			assertThat(new String(raw, StandardCharsets.UTF_8)).contains("\"name\":\"sdp\"", "\"size\":3");
		} finally {
			customRedisTemplate.delete(key);
		}
	}

	@Test
	void redisTemplateReadsAppTypesButRefusesOtherClasses() {
		String key = "sdp-test:typed";
		Item item = new Item();
		item.name = "sdp";
		try {
			customRedisTemplate.opsForValue().set(key, item);
			assertThat(customRedisTemplate.opsForValue().get(key)).isInstanceOf(Item.class).hasFieldOrPropertyWithValue("name", "sdp");
			// A hand-written value in [class name, fields] form names java.awt.Point, which the
			// read must refuse.
			customRedisTemplate.execute((RedisCallback<Boolean>) connection -> connection.stringCommands().set(
					customRedisTemplate.getKeySerializer().serialize(key), "[\"java.awt.Point\",{\"x\":1,\"y\":2}]".getBytes(StandardCharsets.UTF_8)));
			assertThatThrownBy(() -> customRedisTemplate.opsForValue().get(key)).isInstanceOf(SerializationException.class);
		} finally {
			customRedisTemplate.delete(key);
		}
	}

	// A private field with no accessors still round-trips, so the value mapping reaches the field
	// directly.
	static class Item {
		private String name;
	}

	@Test
	void beansNeedRedisOpenAndRefuseAMissingHostOrPort() {
		ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(RedisConfig.class);
		// Without redis-open neither bean is created, and the absent host causes no failure.
		runner.run(context -> assertThat(context).doesNotHaveBean("customStringTemplate").doesNotHaveBean("customRedisTemplate"));
		// The host is checked before the port: with neither set, the host message is the root
		// cause.
		runner.withPropertyValues("sdp.frame.redis-open=true").run(context -> assertThat(context).hasFailed().getFailure()
				.rootCause().hasMessage("spring.redis.host的地址不存在，必须是存在的Redis实际地址"));
		// Once the host is given, the port check fails next.
		runner.withPropertyValues("sdp.frame.redis-open=true", "spring.redis.host=localhost").run(context -> assertThat(context).hasFailed()
				.getFailure().rootCause().hasMessage("spring.redis.port的端口不存在，必须是存在的Redis实际端口"));
	}
}
