/*
 * Shared cache lifetimes in seconds, suited to the seconds argument of RedisCacheUtil.setValue or
 * expire; for example CACHE_TIME_1DAY is 24 × 3600 = 86400.
 */
package com.lanlera.core.redis.constants;

/**
 * 约定统一的缓存时间
 */
public interface RedisCacheTime {
    /**
     * Ten seconds, the same value as CACHE_TIME_10SEC.
     */
    final int CACHE_DEFAULT_TIME = 10;

    final int CACHE_TIME_1MON = 2592000;   //30天

    final int CACHE_TIME_1WEK = 604800;    //7天

    final int CACHE_TIME_1DAY = 86400;    //1天

    final int CACHE_TIME_2HOUR = 7200;    //2小时

    final int CACHE_TIME_1HOUR = 3600;    //1小时

    final int CACHE_TIME_30MIN = 1800;    //半小时

    final int CACHE_TIME_10MIN = 600;    //10分钟

    final int CACHE_TIME_5MIN = 300;    //5分钟

    final int CACHE_TIME_3MIN = 180;    //3分钟

    final int CACHE_TIME_2MIN = 120;    //2分钟

    final int CACHE_TIME_90S = 90;        //90秒

    final int CACHE_TIME_1MIN = 60;        //60秒

    final int CACHE_TIME_10SEC = 10;    //10秒

    final int CACHE_TIME_5SEC = 5;

}
