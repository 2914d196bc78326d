/*
 * Gives static helpers for string get, set, expiry, counter, delete and key-pattern lookups
 * against Redis, all through one Jedis pool held in a static field. Spring injects the pool bean
 * into the instance, and init copies it into that static field after construction, so the static
 * methods work only once that step has run. Each method borrows one connection, runs a single
 * command and hands the connection back in a finally block. All methods except incr log failures
 * and return a fallback (an empty string, null or an empty list) instead of throwing. Objects are
 * stored as JSON text through fastjson.
 */
package com.lanlera.core.redis;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Component
public class RedisCacheUtil {

    private static final Logger log = LoggerFactory.getLogger(RedisCacheUtil.class);

    /**
     * Static copy of the injected pool read by every helper; it is null until init runs, and stays
     * null if no JedisPool bean exists, because the injection below is optional.
     */
    public static JedisPool pool;
    @Autowired(required = false)
    JedisPool jedisPool;

    /**
     * set缓存
     *
     * @param key
     * @param value
     */
    public static String set(String key, String value) {
        // An empty string is returned when the key is blank or the command fails; the
        // IllegalArgumentException thrown below is caught by the same try and only logged.
        String ret = "";
        Jedis jedis = null;
        try {
            if (StringUtils.isEmpty(key)) {
                throw new IllegalArgumentException("key must not null!");
            }
            jedis = pool.getResource();
            ret = jedis.set(key, value);
            log.debug("Redis set cache key={},value={}", key, value);
        } catch (Exception e) {
            log.error("Redis set error: {} key {} value {}", e.getMessage(), key, value);
        } finally {
            // For a pooled Jedis, close returns the connection to the pool; the null check covers
            // failures that happen before a connection was borrowed.
            if (jedis != null)
                jedis.close();
        }
        return ret;
    }

    /**
     * setex缓存
     *
     * @param key
     * @param value
     * @param seconds
     */
    public static String setValue(String key, Object value, int seconds) {
        String ret = "";
        Jedis jedis = null;
        try {
            if (StringUtils.isEmpty(key)) {
                throw new IllegalArgumentException("key must not null!");
            }
            // Null becomes an empty string, a String is stored as is and anything else becomes
            // JSON, so the value "abc" is stored without quotes while a list becomes ["a","b"].
            String jsonValue = parseJsonString(value);
            if (seconds <= 0) {
                // Zero or negative seconds store the value with no expiry by delegating to set,
                // which borrows its own connection; the JSON was built first so both paths store
                // the same text.
                return set(key, jsonValue);
            }
            jedis = pool.getResource();
            ret = jedis.setex(key, seconds, jsonValue);
            log.debug("Redis set cache key={},value={},seconds={}", key, jsonValue, seconds);
        } catch (Exception e) {
            log.error("Redis set error: {} key {} value {}", e.getMessage(), key, value);
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return ret;
    }

    /**
     * incr存储
     *
     * @param key
     */
    public static Long incr(String key) {
        Jedis jedis = null;
        try {
            // There is no catch here, so a missing pool or a Redis error reaches the caller,
            // though finally still returns the connection; Redis treats a missing key as 0, so the
            // first call returns 1.
            jedis = pool.getResource();
            return jedis.incr(key);
        } finally {
            if (jedis != null)
                jedis.close();
        }
    }

    /**
     * 获取值
     *
     * @param key
     * @return
     */
    public static String get(String key) {
        // Null comes back both when the key is absent and when the command fails, so the result
        // alone cannot tell the two apart.
        String result = null;
        Jedis jedis = null;
        try {
            jedis = pool.getResource();

            result = jedis.get(key);

        } catch (Exception e) {
            log.error("Redis get error: {} key {} ", e.getMessage(), key);
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return result;
    }

    /**
     * 获取对象值
     *
     * @param key
     * @return
     */
    public static <T> Object getObjectValue(String key, Class<?> obj) {
        Object objValue = null;
        Jedis jedis = null;
        try {
            jedis = pool.getResource();

            String value = jedis.get(key);
            // The stored text is parsed with fastjson into the given class while the connection is
            // still held; a parse failure is logged and yields null.
            objValue = parseJson(value, obj);

        } catch (Exception e) {
            log.error("Redis get objValue error: " + e.getMessage());
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return objValue;
    }

    /**
     * 过期
     *
     * @param key
     */
    public static Long expire(String key, int seconds) {
        Long s = null;
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
            // Redis answers 1 when the timeout was set and 0 when the key does not exist; null
            // here means the call itself failed.
            s = jedis.expire(key, seconds);

        } catch (Exception e) {
            log.error("Redis expire error: " + e.getMessage() + " - " + key);
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return s;
    }

    /**
     * 如果不存在 建立
     */
    public static Long setnx(String key, String value) {
        Long s = null;
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
            // Returns 1 if this call created the key and 0 if it already existed, which lets it
            // act as a first-writer check; no expiry is set, and null means the call failed.
            s = jedis.setnx(key, value);
        } catch (Exception e) {
            log.error("Redis setnx error: " + e.getMessage() + " - " + key);
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return s;
    }


    public static Long del(String key) {
        Long s = null;
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
            // Returns the number of keys removed, so 0 when the key was absent, or null on
            // failure.
            s = jedis.del(key);
        } catch (Exception e) {
            log.error("Redis del error: " + e.getMessage() + " - " + key);
        } finally {
            if (jedis != null)
                jedis.close();
        }
        return s;
    }

    private static String parseJsonString(Object value) {
        if (value == null)
            return "";
        if (value instanceof String)
            return value.toString();
        if (value instanceof List)
            return toJson(value);
        return toJson(value);
    }

    /**
     * 查找redis
     *
     * @param pattern
     * @return List<String>
     */
    public static List<String> redisKeys(String pattern) {
        log.info("开始模糊查询keys:{}", pattern);
        List<String> keys = new ArrayList<>();
        Jedis jedis = null;
        try {
            jedis = pool.getResource();
            // KEYS matches the glob pattern across the whole keyspace in one command, e.g. user:*
            // matches user:1 and user:42; copying into the list means no match or a failure both
            // give an empty list.
            keys.addAll(jedis.keys(pattern));
        } catch (Exception e) {
            log.error("获取key异常", e);
        } finally {
            log.info("关闭连接");
            if (jedis != null)
                jedis.close();
        }
        log.info("已获取所有keys");
        return keys;
    }

    private static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    private static <T> T parseJson(String json, Class<T> c) {
        return JSON.parseObject(json, c);
    }

    /**
     * Runs after injection and publishes the instance's pool to the static field that every static
     * helper reads.
     */
    @PostConstruct
    public void init() {
        pool = this.jedisPool;
    }


}
