/*
 * Holds the four pool limits as plain ints that Spring fills through the setters when it binds the
 * properties. Values are kept exactly as given, with no range or ordering check between them. A
 * property left out of the settings stays 0, the default for an int field.
 */
package com.lanlera.core.redis;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from properties prefixed "redis.pool"; injected into RedisProperties as its own bean.
 * max-wait is in milliseconds.
 */
@Component
@ConfigurationProperties(prefix = "redis.pool")
public class RedisPoolProperties {

    private int maxActive;
    private int maxIdle;
    private int minIdle;
    /**
     * Stored as an int, so any wait longer than Integer.MAX_VALUE milliseconds cannot be bound
     * here.
     */
    private int maxWait;

    public int getMaxActive() {
        return maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }
}
