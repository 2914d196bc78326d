/*
 * Builds two separate Redis connection setups from the same bound properties: a raw JedisPool
 * bean, which RedisCacheUtil receives, and a Spring Data connection factory that backs a
 * RedisTemplate. Both read host, port, password, timeout and pool limits from RedisProperties, but
 * each creates its own pool, so the configured limits apply to each pool separately. The template
 * writes keys and hash entries as plain strings and values in Java serialized form.
 */
package com.lanlera.core.redis;

import java.time.Duration;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@Configuration
public class RedisConfig extends CachingConfigurerSupport {
    private static final Logger log = LoggerFactory.getLogger(RedisConfig.class);

    @Resource
    private RedisProperties redisProperties;

    /**
     * Copies only max idle, max wait and max total; the factory's pool below sets its own limits
     * plus min idle and connection tests.
     */
    public JedisPoolConfig getJedisPoolConfig() {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxIdle(redisProperties.getPoolProperties().getMaxIdle());
        config.setMaxWaitMillis(redisProperties.getPoolProperties().getMaxWait());
        config.setMaxTotal(redisProperties.getPoolProperties().getMaxActive());
        return config;
    }

    @Bean
    public JedisPool getJedisPool() {
        JedisPoolConfig config = getJedisPoolConfig();
        JedisPool jedisPool;
        // A null or empty password picks the constructor without authentication; the timeout
        // argument is the configured command timeout in milliseconds.
        if (StringUtils.isEmpty(redisProperties.getPassword())) {
            jedisPool = new JedisPool(config, redisProperties.getHost(), redisProperties.getPort(), redisProperties.getCommandTimeout());
        } else {
            jedisPool = new JedisPool(config, redisProperties.getHost(), redisProperties.getPort(), redisProperties.getCommandTimeout(), redisProperties.getPassword());
        }
        return jedisPool;
    }

    @Bean
    public RedisConnectionFactory getJedisConnectionFactory() {
        // 连接池配置
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(redisProperties.getPoolProperties().getMaxIdle());
        jedisPoolConfig.setMinIdle(redisProperties.getPoolProperties().getMinIdle());
        jedisPoolConfig.setMaxWaitMillis(redisProperties.getPoolProperties().getMaxWait());
        jedisPoolConfig.setMaxTotal(redisProperties.getPoolProperties().getMaxActive());

        // Connections are validated on creation, on borrow and by the idle evictor, so a dead
        // connection is replaced rather than handed to a caller.
        jedisPoolConfig.setTestOnBorrow(true);
        jedisPoolConfig.setTestOnCreate(true);
        jedisPoolConfig.setTestWhileIdle(true);

        // redis client配置，包含jedis连接池配置
        JedisClientConfiguration jedisClientConfiguration = JedisClientConfiguration.builder()
                .usePooling().poolConfig(jedisPoolConfig)
                .and().readTimeout(Duration.ofMillis(redisProperties.getCommandTimeout()))
                .build();

        // redis配置
        RedisStandaloneConfiguration redisConfig = new RedisStandaloneConfiguration();
        redisConfig.setHostName(redisProperties.getHost());
        redisConfig.setPassword(RedisPassword.of(redisProperties.getPassword()));
        redisConfig.setPort(redisProperties.getPort());

        // The client's read timeout takes the same command timeout in milliseconds as the
        // JedisPool above, and the connection is standalone, to the single host and port
        // configured.
        return new JedisConnectionFactory(redisConfig, jedisClientConfiguration);
    }

    @Bean(name = "redisTemplate")
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);

        // Keys, hash keys and hash values are written as UTF-8 strings, so hash values must be
        // Strings; plain values use JDK serialization, so they must implement Serializable and
        // differ from the JSON text RedisCacheUtil writes.
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashValueSerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
        redisTemplate.afterPropertiesSet();
        // With transaction support off, each command runs on its own connection rather than
        // joining a surrounding Spring transaction.
        redisTemplate.setEnableTransactionSupport(false);
        return redisTemplate;
    }
}
