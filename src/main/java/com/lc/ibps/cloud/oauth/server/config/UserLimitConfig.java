/*
 * Binds the properties under user-limit: a retry count (default 5), a lock mode (default AUTO's
 * value), a time value (default 600), and a list of accounts that may not log in. verify() throws
 * for any mode other than the AUTO or MANUAL value. verifyNoLogin() throws for accounts on the
 * list.
 */
package com.lc.ibps.cloud.oauth.server.config;

import com.lc.ibps.api.org.constant.LockMode;
import com.lc.ibps.base.core.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("user-limit")
public class UserLimitConfig {
    private int retry = 5;
    private String mode = LockMode.AUTO.getValue();
    private int time = 10 * 60;
    private List<String> noLogin = new ArrayList<>();

    public void verify() {
        // The comparison ignores case, so "auto" passes. A null mode matches neither value and
        // therefore throws.
        if (!LockMode.AUTO.getValue().equalsIgnoreCase(mode)
                && !LockMode.MANUAL.getValue().equalsIgnoreCase(mode)) {
            throw new RuntimeException("用户锁定锁定模式不支持");
        }
    }

    public void verifyNoLogin(String account) {
        // A null or empty list is replaced with a new empty list, so contains below never runs on
        // null.
        if (BeanUtils.isEmpty(noLogin)) {
            noLogin = new ArrayList<>();
        }

        // List.contains uses equals, so the match is exact and case-sensitive.
        if (noLogin.contains(account)) {
            throw new RuntimeException("内置系统用户【" + account + "】不支持登陆！");
        }
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<String> getNoLogin() {
        return noLogin;
    }

    public void setNoLogin(List<String> noLogin) {
        this.noLogin = noLogin;
    }
}
