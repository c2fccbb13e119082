/*
 * Shared base for providers: it injects the configs, the registration repository and JDBC access,
 * makes 32-character ids, and checks clients against ibps_oauth_client. validateScope and
 * validateGrantType both go through one query that throws when the client does not list the value,
 * so a caller carries on only for a registered client.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.register.repository.RegDataRepository;

import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class BaseProvider {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    protected AppConfig appConfig;
    @Resource
    protected TokenConfig tokenConfig;
    @Resource
    protected RegDataRepository regDataRepository;
    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * A random UUID without its four dashes, which leaves 32 lowercase hex characters.
     */
    protected String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    protected void validateScope(String clientId, String scope) {
        validateClient(clientId, "scope", scope, "授权范围");
    }

    protected void validateGrantType(String clientId, String grantType) {
        validateClient(clientId, "grant_type", grantType, "授权类型");
    }

    // The column holds a comma-separated list of what the client is registered with.
    private void validateClient(String clientId, String column, String value, String label) {
        // Only the two fixed column names from the callers above reach the SQL text; clientId and
        // value are bound. FIND_IN_SET gives the value's 1-based position in the list or 0, e.g.
        // 'sso' in 'api,sso' gives 2 and in 'api' gives 0.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ibps_oauth_client WHERE client_id = ? AND FIND_IN_SET(?, "
                + column + ") > 0", Integer.class, clientId, value);
        // An unknown client_id also counts 0, so it gets the same message as a value the client
        // lacks.
        if (count == 0) {
            throw new RuntimeException("客户端【" + clientId + "】未注册或不支持" + label + "【" + value + "】");
        }
    }
}
