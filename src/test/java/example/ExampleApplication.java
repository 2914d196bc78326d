/*
 * Stores each key and value pair from the command line and prints every reply, so the library's
 * behaviour can be checked by hand. For each pair it writes the value with a five-minute lifetime,
 * reads it back, bumps a shared counter, tries setnx and then cuts the lifetime to one minute.
 * Afterwards it lists every prefixed key, stores that list through the template and deletes each
 * key in the list. Closing the context ends the run.
 */
package example;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;

import com.lanlera.core.redis.RedisCacheUtil;
import com.lanlera.core.redis.constants.RedisCacheTime;

/**
 * Example application: stores each key and value pair given on its command line through
 * RedisCacheUtil and the redisTemplate bean, prints what Redis answers, then deletes its keys.
 */
@SpringBootApplication
public class ExampleApplication {

    private static final String PREFIX = "example:";

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            // A trailing argument with no partner is skipped; with three arguments only one pair
            // is used.
            for (int i = 0; i + 1 < args.length; i += 2) {
                String key = PREFIX + args[i];
                System.out.println("setValue " + key + " = " + RedisCacheUtil.setValue(key, args[i + 1], RedisCacheTime.CACHE_TIME_5MIN));
                System.out.println("get " + key + " = " + RedisCacheUtil.get(key));
                // The counter key also matches the prefix pattern, so the cleanup loop deletes it
                // too.
                System.out.println("incr " + PREFIX + "pairs = " + RedisCacheUtil.incr(PREFIX + "pairs"));
                // This prints 0, because setValue has just created the key.
                System.out.println("setnx " + key + " = " + RedisCacheUtil.setnx(key, args[i + 1]));
                System.out.println("expire " + key + " = " + RedisCacheUtil.expire(key, RedisCacheTime.CACHE_TIME_1MIN));
            }
            List<String> keys = RedisCacheUtil.redisKeys(PREFIX + "*");
            keys.sort(null);
            System.out.println("redisKeys " + PREFIX + "* = " + keys);

            RedisTemplate<String, Object> template = context.getBean("redisTemplate", RedisTemplate.class);
            // The list is written before its own key exists, so that key has to be added to the
            // deletion list separately.
            template.opsForValue().set(PREFIX + "template", keys);
            System.out.println("redisTemplate " + PREFIX + "template = " + template.opsForValue().get(PREFIX + "template"));
            keys.add(PREFIX + "template");
            for (String key : keys) {
                System.out.println("del " + key + " = " + RedisCacheUtil.del(key));
            }
        }
    }
}
