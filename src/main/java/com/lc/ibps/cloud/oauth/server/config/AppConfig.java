/*
 * Holds the Redis key prefix, taken from app.redis.prefix or "ibps" when that is unset, and joins
 * it into colon-separated keys.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppConfig {

    @Value("${app.redis.prefix:ibps}")
    private String redisPrefix;

    // <prefix>:<name>:<key>, e.g. ibps:login.state:<login_state>.
    public String getRedisKey(String name, String key) {
        return redisPrefix + ":" + name + ":" + key;
    }
}
