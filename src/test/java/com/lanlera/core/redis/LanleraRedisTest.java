/*
 * Integration test that boots the example application against a live Redis and checks the library
 * both through the injected beans and through RedisCacheUtil's static methods. Those static
 * methods go through RedisCacheUtil.pool, a static field shared with the context's JedisPool bean.
 * Any test that starts another context must put that field back, because the cleanup after each
 * test also runs through it. Cleanup deletes whatever matches the prefix, so tests may leave keys
 * behind.
 */
package com.lanlera.core.redis;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;

import com.lanlera.core.redis.constants.RedisCacheTime;

import example.ExampleApplication;
import redis.clients.jedis.Client;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.exceptions.JedisExhaustedPoolException;

/**
 * Runs against the Redis at localhost:6379 with the settings in application.properties; every key
 * is under PREFIX and is deleted after each test.
 */
@SpringBootTest(classes = ExampleApplication.class)
public class LanleraRedisTest {

    /**
     * Every key the tests write starts with this, so the cleanup pattern cannot reach other data
     * in the same Redis.
     */
    private static final String PREFIX = "lanlera-test:";

    @Autowired
    ApplicationContext context;
    @Autowired
    JedisPool jedisPool;
    @Autowired
    JedisConnectionFactory connectionFactory;
    @Autowired
    RedisTemplate<String, Object> redisTemplate;

    /**
     * Public fields with no accessors; the stored JSON lists them alphabetically, count before
     * name.
     */
    public static class Item {
        public String name;
        public int count;
    }

    @AfterEach
    void deleteTestKeys() {
        // Runs after every test, even a failed one, using KEYS with the prefix pattern and then
        // one DEL per match.
        RedisCacheUtil.redisKeys(PREFIX + "*").forEach(RedisCacheUtil::del);
    }

    @Test
    void enableBringsTheLibraryIn() {
        for (Class<?> type : Arrays.asList(RedisProperties.class, RedisPoolProperties.class, RedisConfig.class, RedisCacheUtil.class)) {
            assertNotNull(context.getBean(type));
        }
        // The static methods use this same pool instance, so they share the limits checked in the
        // next test.
        assertSame(jedisPool, RedisCacheUtil.pool);
    }

    @Test
    void settingsReachThePoolAndTheFactory() {
        RedisProperties properties = context.getBean(RedisProperties.class);
        assertEquals(60, properties.getExpireSeconds());
        assertEquals("localhost:6379", properties.getClusterNodes());

        // The list keeps connections checked out. Three borrows reach the maxTotal of 3 asserted
        // below, so a fourth has to wait.
        List<Jedis> borrowed = new ArrayList<>();
        borrowed.add(jedisPool.getResource());
        Client client = borrowed.get(0).getClient();
        // Connection timeout and socket timeout are both 1500 ms, matching the factory timeout
        // below.
        assertEquals(Arrays.asList("localhost", 6379, 1500, 1500),
                Arrays.asList(client.getHost(), client.getPort(), client.getConnectionTimeout(), client.getSoTimeout()));
        borrowed.add(jedisPool.getResource());
        borrowed.add(jedisPool.getResource());
        long start = System.nanoTime();
        assertThrows(JedisExhaustedPoolException.class, jedisPool::getResource);
        // 300_000_000 ns is 300 ms, the configured maxWaitMillis, so this shows the pool waited
        // before giving up rather than failing at once.
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        borrowed.forEach(Jedis::close);
        // Three connections come back, but only 2 stay idle because maxIdle is 2; the pool closes
        // the third.
        assertEquals(2, jedisPool.getNumIdle());

        // The Spring Data factory gets its own pool config, so the same limits are checked there
        // separately.
        GenericObjectPoolConfig<?> poolConfig = connectionFactory.getPoolConfig();
        assertEquals(Arrays.asList("localhost", 6379, 1500, 3, 2, 1, 300L),
                Arrays.asList(connectionFactory.getHostName(), connectionFactory.getPort(), connectionFactory.getTimeout(),
                        poolConfig.getMaxTotal(), poolConfig.getMaxIdle(), poolConfig.getMinIdle(), poolConfig.getMaxWaitMillis()));
    }

    @Test
    void passwordMakesThePoolSendAuth() {
        // Starting the second context assigns its pool to RedisCacheUtil.pool. The shared pool is
        // saved here and restored in finally, otherwise later tests and cleanup would use the
        // closed context's pool.
        JedisPool shared = RedisCacheUtil.pool;
        try (ConfigurableApplicationContext other = SpringApplication.run(ExampleApplication.class, "--redis.password=unset-on-server")) {
            JedisException e = assertThrows(JedisException.class, other.getBean(JedisPool.class)::getResource);
            // The server has no password, so it rejects AUTH, and that reply appears in the cause
            // of the exception.
            assertTrue(e.getCause().getMessage().contains("AUTH"), e.getCause().getMessage());
        } finally {
            RedisCacheUtil.pool = shared;
        }
        // This context's pool still answers after the other context has closed.
        try (Jedis jedis = jedisPool.getResource()) {
            assertEquals("PONG", jedis.ping());
        }
    }

    @Test
    void setGetAndDel() {
        assertEquals("OK", RedisCacheUtil.set(PREFIX + "s", "value"));
        assertEquals("value", RedisCacheUtil.get(PREFIX + "s"));
        assertEquals(1L, RedisCacheUtil.del(PREFIX + "s"));
        assertNull(RedisCacheUtil.get(PREFIX + "s"));
    }

    @Test
    void emptyKeyIsRefused() {
        // An empty key gets an empty string back instead of a Redis reply, for both setters.
        assertEquals("", RedisCacheUtil.set("", "value"));
        assertEquals("", RedisCacheUtil.setValue("", "value", RedisCacheTime.CACHE_TIME_1MIN));
    }

    @Test
    void setValueStoresJsonWithItsLifetime() {
        Item item = new Item();
        item.name = "cup";
        item.count = 2;
        assertEquals("OK", RedisCacheUtil.setValue(PREFIX + "o", item, RedisCacheTime.CACHE_TIME_1MIN));
        assertEquals("{\"count\":2,\"name\":\"cup\"}", RedisCacheUtil.get(PREFIX + "o"));
        long ttl = redisTemplate.getExpire(PREFIX + "o");
        // CACHE_TIME_1MIN gives 60 seconds; the range allows for time passing between the write
        // and the read.
        assertTrue(ttl > 50 && ttl <= 60, "ttl " + ttl);
        Item read = (Item) RedisCacheUtil.getObjectValue(PREFIX + "o", Item.class);
        assertEquals("cup", read.name);
        assertEquals(2, read.count);
    }

    @Test
    void setValueWithoutLifetimeAndMissingObject() {
        // A lifetime of 0 stores the value with no expiry, which getExpire reports as -1.
        assertEquals("OK", RedisCacheUtil.setValue(PREFIX + "plain", "text", 0));
        assertEquals("text", RedisCacheUtil.get(PREFIX + "plain"));
        assertEquals(-1L, redisTemplate.getExpire(PREFIX + "plain"));
        // A missing key gives null rather than an exception.
        assertNull(RedisCacheUtil.getObjectValue(PREFIX + "missing", Item.class));
    }

    @Test
    void incrCountsUpAndThrows() {
        assertEquals(1L, RedisCacheUtil.incr(PREFIX + "n"));
        assertEquals(2L, RedisCacheUtil.incr(PREFIX + "n"));
        RedisCacheUtil.set(PREFIX + "text", "abc");
        // INCR on a non-numeric value is not caught: Redis's error reaches the caller as a
        // JedisDataException.
        assertThrows(JedisDataException.class, () -> RedisCacheUtil.incr(PREFIX + "text"));
    }

    @Test
    void expireSetsTheLifetimeOfExistingKeys() {
        RedisCacheUtil.set(PREFIX + "e", "value");
        assertEquals(1L, RedisCacheUtil.expire(PREFIX + "e", RedisCacheTime.CACHE_TIME_10SEC));
        assertEquals(10L, redisTemplate.getExpire(PREFIX + "e"));
        // EXPIRE on a key that does not exist replies 0, and this value is passed through
        // unchanged.
        assertEquals(0L, RedisCacheUtil.expire(PREFIX + "missing", RedisCacheTime.CACHE_TIME_10SEC));
    }

    @Test
    void setnxCreatesOnlyMissingKeys() {
        assertEquals(1L, RedisCacheUtil.setnx(PREFIX + "x", "first"));
        // The second call sees the key and writes nothing, so the first value stays.
        assertEquals(0L, RedisCacheUtil.setnx(PREFIX + "x", "second"));
        assertEquals("first", RedisCacheUtil.get(PREFIX + "x"));
    }

    @Test
    void redisKeysListsMatchingKeys() {
        RedisCacheUtil.set(PREFIX + "k:1", "a");
        RedisCacheUtil.set(PREFIX + "k:2", "b");
        RedisCacheUtil.set(PREFIX + "other", "c");
        List<String> keys = RedisCacheUtil.redisKeys(PREFIX + "k:*");
        // KEYS returns keys in no fixed order, so the list is sorted in place before comparing;
        // this needs a mutable list.
        keys.sort(null);
        assertEquals(Arrays.asList(PREFIX + "k:1", PREFIX + "k:2"), keys);
    }

    @Test
    void redisTemplateKeepsStringKeysAndJavaSerializedValues() {
        assertSame(connectionFactory, redisTemplate.getConnectionFactory());
        redisTemplate.opsForValue().set(PREFIX + "t", 42L);
        assertEquals(42L, redisTemplate.opsForValue().get(PREFIX + "t"));
        redisTemplate.opsForHash().put(PREFIX + "h", "field", "value");
        try (Jedis jedis = jedisPool.getResource()) {
            byte[] raw = jedis.get((PREFIX + "t").getBytes());
            // The value's first two bytes are the Java serialization stream header, so the
            // template's value serializer is not JSON.
            assertArrayEquals(new byte[] {(byte) 0xAC, (byte) 0xED}, Arrays.copyOf(raw, 2));
            // Hash entries come back as the plain string, unlike the value written at 229.
            assertEquals("value", jedis.hget(PREFIX + "h", "field"));
        }
    }
}
