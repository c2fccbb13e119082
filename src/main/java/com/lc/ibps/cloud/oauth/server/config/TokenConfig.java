/*
 * Exposes token.acexpires as a long, 300 when the property is absent; the test sets it to 120.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenConfig {

    // Authorization-code lifetime in seconds.
    @Value("${token.acexpires:300}")
    private long acexpires;

    public long getAcexpires() {
        return acexpires;
    }
}
