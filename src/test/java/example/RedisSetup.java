package example;

import org.springframework.context.annotation.Configuration;

import com.lanlera.core.redis.annotations.EnableLanleraRedis;

/**
 * Enables the library on a configuration class of its own: on the @SpringBootApplication class
 * its component scan would not be read.
 */
@Configuration
@EnableLanleraRedis
public class RedisSetup {
}
