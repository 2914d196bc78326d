/*
 * Holds connection settings bound from configuration keys under the redis prefix, such as
 * redis.host and redis.port, with the pool limits kept in a separate bean that is autowired in.
 * RedisConfig reads host, port, password and command timeout from here, plus the pool limits
 * through getPoolProperties, to build both of its connection setups.
 */
package com.lanlera.core.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "redis")
public class RedisProperties {

    private int expireSeconds;
    private String host;
    private int port;
    private String clusterNodes;
    private String password;
    /**
     * Milliseconds; serves as the JedisPool timeout and as the Spring client's read timeout.
     */
    private int commandTimeout;

    /**
     * RedisConfig dereferences this for every pool limit, so the pool-settings bean must exist.
     */
    @Autowired
    private RedisPoolProperties poolProperties;

    public int getExpireSeconds() {
        return expireSeconds;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getClusterNodes() {
        return clusterNodes;
    }

    public String getPassword() {
        return password;
    }

    public int getCommandTimeout() {
        return commandTimeout;
    }

    public RedisPoolProperties getPoolProperties() {
        return poolProperties;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setClusterNodes(String clusterNodes) {
        this.clusterNodes = clusterNodes;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCommandTimeout(int commandTimeout) {
        this.commandTimeout = commandTimeout;
    }

    public void setPoolProperties(RedisPoolProperties poolProperties) {
        this.poolProperties = poolProperties;
    }
}
