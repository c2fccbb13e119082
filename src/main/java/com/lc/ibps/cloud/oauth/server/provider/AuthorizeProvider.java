/*
 * A REST endpoint, POST /authorize/apply, that exchanges a login state for an authorization code.
 * It checks that the client has the SSO scope and the code grant type, reads the user name stored
 * in Redis under the login-state key, and then deletes that key. It generates a uuid code and
 * stores the client id and user name in a Redis hash under the code's key. That hash expires after
 * tokenConfig's acexpires seconds. The caller's state value is returned with the result both on
 * success and on failure.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.auth.constants.GrantType;
import com.lc.ibps.auth.constants.Scope;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AuthorizeVo;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "授权中心", value = "授权")
@RestController
@RequestMapping("/authorize")
public class AuthorizeProvider extends BaseProvider {

    @ApiOperation(value = "申请授权", notes = "传入授权AppKey，申请授权")
    @RequestMapping(value = "apply", method = RequestMethod.POST)
    public APIResult<String> authorize(@ApiParam(name = "authorizeVo", value = "授权码请求对象", required = true) @RequestBody(required = true) @Valid AuthorizeVo authorizeVo) {
        logger.debug("request authorize");
        APIResult<String> result = new APIResult<String>();
        String clientId = authorizeVo.getClient_id();
        String loginState = authorizeVo.getLogin_state();
        String state = authorizeVo.getState();
        // The state is set before the try block so that error replies carry it too.
        result.addVariable("state", state);
        try {
            // scope校验
            validateScope(clientId, Scope.SSO.getValue());
            // GrantType校验
            validateGrantType(clientId, GrantType.CODE.getValue());
            String lskey = appConfig.getRedisKey("login.state", loginState);
            if (!RedisUtil.redisTemplateString.hasKey(lskey)) {
                result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
                throw new RuntimeException("用户未登录");
            }
            String username = RedisUtil.redisTemplateString.opsForValue().get(lskey);
            if (StringUtil.isBlank(username)) {
                result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
                throw new RuntimeException("用户未登录");
            }
            String code = uuid();
            result.setData(code);
            // The login state is deleted once its user name has been read. A second call with the
            // same login_state therefore fails at the key check.
            RedisUtil.redisTemplateString.delete(lskey);
            String key = appConfig.getRedisKey("authorize.code", code);
            // The hash ties the code to the client and the user so that a later exchange can read
            // both fields.
            RedisUtil.redisTemplate.opsForHash().put(key, "client.id", clientId);
            RedisUtil.redisTemplate.opsForHash().put(key, "user.name", username);
            RedisUtil.redisTemplate.expire(key, tokenConfig.getAcexpires(), TimeUnit.SECONDS);
        } catch (Exception e) {
            // A state still equal to SUCCESS means no earlier step set one, as with a failed scope
            // or grant check or a failed Redis write. Those failures are reported as
            // ILLEGAL_CLIENT_ID_SECRET, while ILLEGAL_LOGIN_STATE is kept as set.
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
                result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
            }
            result.setCause(e.getMessage());
            logger.error("authorize failed:", e);
        }


        return result;
    }

}
