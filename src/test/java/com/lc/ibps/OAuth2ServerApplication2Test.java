/*
 * Integration test that boots the whole application on a random port against a local MariaDB and
 * Redis database 1, while a gateway process run from stubs/SmsGateway.java on port 18089 prints
 * each SMS it receives. Tests drive the app over HTTP through TestRestTemplate and check the
 * effects directly in the tables and in Redis: constants cache refresh, user-limit settings,
 * authorization codes, SMS codes, registration, password reset and change, and the registration
 * switch. Tables are emptied before each test but Redis is not, so tests that need a code write it
 * themselves.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.cloud.oauth.server.config.UserLimitConfig;
import com.lc.ibps.register.constants.RegDBConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Each test is limited to 60 seconds, which also bounds the blocking reads of the gateway's
 * output. The properties set constants.cache.interval to 200, token.acexpires to 120 and the
 * user-limit values checked below; register.enabled is not set here, yet the tests expect
 * registration to be open.
 */
@Timeout(60)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ibps_test?createDatabaseIfNotExist=true",
        "spring.redis.database=1", "constants.cache.interval=200", "token.acexpires=120",
        "user-limit.retry=3", "user-limit.mode=MANUAL", "user-limit.no-login=admin"})
class OAuth2ServerApplication2Test {
    private static final String MOBILE = "13800000001";
    // Values the test expects in pass_wd after the password is set to secret1 and secret2, since
    // RegData stores a hash rather than the plain text.
    private static final String SECRET1_SHA256 = "5b1d9d6a65bf51cfc5d39ab5f657c3f1ce7d285e69d61d65355dd8b9c017e26d";
    private static final String SECRET2_SHA256 = "352dabbc48017e776d15d08f7eeb01c656feaa1abcafe0ec8168d163f19380a9";
    // Shared by every test: one gateway process and one reader of its merged output, consumed line
    // by line.
    private static Process gateway;
    private static BufferedReader gatewayOut;

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private AppConfig appConfig;
    @Autowired
    private UserLimitConfig userLimitConfig;

    @BeforeAll
    static void startGateway() throws IOException {
        // Runs the single source file with the same Java installation; merging stderr into stdout
        // lets one reader see everything the gateway prints.
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmsGateway.java", "18089")
                .redirectErrorStream(true).start();
        gatewayOut = new BufferedReader(new InputStreamReader(gateway.getInputStream()));
        // Blocks until the gateway prints its listening line, so no test sends an SMS before the
        // server is up.
        assertTrue(gatewayOut.readLine().contains("listening"));
    }

    @AfterAll
    static void stopGateway() {
        gateway.destroy();
    }

    @BeforeEach
    void clean() {
        // Only these tables are emptied; Redis keys, including SMS codes and the constants cache,
        // carry over between tests.
        for (String table : new String[] {"ibps_party_entity", "ibps_party_group", "ibps_reg_data", "ibps_oauth_client"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
    }

    @Test
    void constantsCacheFollowsTheTables() throws InterruptedException {
        // Positional VALUES rely on the tables' column order. Each row is expected under
        // constants:cache:<kind>:<id> and constants:cache:<kind>:<alias>, with no app prefix.
        jdbcTemplate.update("INSERT INTO ibps_party_entity VALUES ('e1', '总部', 'hq', 'org')");
        jdbcTemplate.update("INSERT INTO ibps_party_group VALUES ('g1', '管理组', 'admins')");
        // Polled because the cache catches up asynchronously; awaitValue waits up to about 5
        // seconds.
        awaitValue("constants:cache:org:e1", "总部");
        awaitValue("constants:cache:org:hq", "总部");
        awaitValue("constants:cache:group:g1", "管理组");
        awaitValue("constants:cache:group:admins", "管理组");
        // Updates every row because there is no WHERE; the alias key must then carry the new name.
        jdbcTemplate.update("UPDATE ibps_party_entity SET name = '总公司'");
        awaitValue("constants:cache:org:hq", "总公司");
        jdbcTemplate.update("DELETE FROM ibps_party_group");
        // Once keys vanish there is no value to poll for, so the test sleeps a fixed second, five
        // times the 200 set for constants.cache.interval.
        Thread.sleep(1000);
        assertNull(redis.opsForValue().get("constants:cache:group:g1"));
        assertNull(redis.opsForValue().get("constants:cache:group:admins"));
    }

    @Test
    void constantsCacheClosedLoadsNothing() {
        List<String> calls = new ArrayList<>();
        // Built with new, outside Spring, so only the fields set below are in place; with isOpen
        // false, ext() is expected to touch the cache not at all.
        OAuth2ServerApplication2 application = new OAuth2ServerApplication2();
        // Recording cache: every add or delKeysLike call lands in calls. The fields are set by
        // name, so renaming cacheManager or isOpen breaks this test.
        ReflectionTestUtils.setField(application, "cacheManager", new ICache<String>() {
            public void add(String key, String value) {
                calls.add(key);
            }

            public void delKeysLike(String prefix) {
                calls.add(prefix);
            }
        });
        ReflectionTestUtils.setField(application, "isOpen", false);
        application.ext();
        assertTrue(calls.isEmpty());
    }

    @Test
    void userLimitSettingsOverrideDefaults() {
        // 3 comes from user-limit.retry above; time is not set here, so 600 is its default.
        assertEquals(3, userLimitConfig.getRetry());
        assertEquals(600, userLimitConfig.getTime());
        // Passes with mode MANUAL; verifyNoLogin throws for admin, which user-limit.no-login
        // lists, and not for alice.
        userLimitConfig.verify();
        userLimitConfig.verifyNoLogin("alice");
        assertThrows(RuntimeException.class, () -> userLimitConfig.verifyNoLogin("admin"));
        // A config made with new gets no properties; mode "lock" is neither a LockMode name nor a
        // value, and verify rejects it.
        UserLimitConfig unknownMode = new UserLimitConfig();
        unknownMode.setMode("lock");
        assertThrows(RuntimeException.class, unknownMode::verify);
    }

    @Test
    void applyForAuthorizationCode() {
        // Rows give client_id, then the scope list, then the grant_type list: c1 has sso and code,
        // c2 lacks sso, c3 has sso but only password, and unknown has no row, so only c1 passes,
        // as asserted below.
        jdbcTemplate.update("INSERT INTO ibps_oauth_client VALUES ('c1', 'api,sso', 'code'), ('c2', 'api', 'code'), ('c3', 'sso', 'password')");
        // The login state the authorize call looks up; keys go through appConfig so they follow
        // whatever prefix is configured.
        redis.opsForValue().set(appConfig.getRedisKey("login.state", "ls1"), "alice");
        Map<?, ?> result = authorize("c1");
        // data holds the new authorization code, which forms the last part of its Redis key.
        String key = appConfig.getRedisKey("authorize.code", (String) result.get("data"));
        assertEquals(Map.of("state", "s1"), result.get("variables"));
        // The code key is a hash naming the client and user, and its TTL must stay above 100 of
        // the 120 seconds set for token.acexpires.
        assertEquals(Map.of("client.id", "c1", "user.name", "alice"), redis.opsForHash().entries(key));
        assertTrue(redis.getExpire(key) > 100);
        // Reusing ls1 fails with 4001, so the first call must have used up the login state; it is
        // written again before the client checks.
        assertEquals(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), authorize("c1").get("state"));
        redis.opsForValue().set(appConfig.getRedisKey("login.state", "ls1"), "alice");
        for (String clientId : new String[] {"unknown", "c2", "c3"}) {
            result = authorize(clientId);
            // Each rejected client gives 4002 together with a cause text.
            assertEquals(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode(), result.get("state"));
            assertNotNull(result.get("cause"));
        }
    }

    @Test
    void sendSmsCodeThenRegister() throws IOException {
        // In non-forget mode for a new number, a code is stored under register_mobile:<mobile> and
        // the gateway prints it.
        assertEquals("短信发送成功", sendSms(MOBILE, false).get("message"));
        String code = redis.opsForValue().get(codeKey(MOBILE));
        // Gateway lines read "SMS to <mobile>: <code>", so this ties the code that was texted to
        // the code that was stored.
        assertTrue(gatewayLine(MOBILE).endsWith(": " + code));
        // The code is expected to live more than 170 seconds.
        assertTrue(redis.getExpire(codeKey(MOBILE)) > 170);
        // A wrong code fails with a cause, and the right code still works afterwards.
        assertEquals("用户注册失败,验证码不正确", register("000000x").get("cause"));
        // Missing mobile and validCode trip the @NotBlank checks on RegDataPo, giving HTTP 400.
        assertEquals(400, rest.postForEntity("/user/register", Map.of("passWd", "secret1"), Map.class).getStatusCodeValue());
        assertEquals("用户注册成功", register(code).get("message"));
        assertEquals(SECRET1_SHA256, storedPassword());
        // A successful registration deletes the code, so it cannot be used twice.
        assertNull(redis.opsForValue().get(codeKey(MOBILE)));
        Map<?, ?> data = (Map<?, ?>) rest.getForObject("/user/register/get?mobile=" + MOBILE, Map.class).get("data");
        assertEquals(MOBILE, data.get("mobile"));
        // The lookup returns the mobile but leaves the password empty.
        assertNull(data.get("passWd"));
        // A fresh valid code gets past the code check, so this rejection comes from the mobile
        // already being registered.
        redis.opsForValue().set(codeKey(MOBILE), "123456");
        assertTrue(((String) register("123456").get("cause")).contains("已注册"));
        // Sending a registration code to a number that is already registered is refused.
        assertEquals("用户已注册！", sendSms(MOBILE, false).get("cause"));
    }

    @Test
    void sendSmsBranches() throws IOException {
        // Set as a JVM system property and cleared in finally, so later tests keep the default SMS
        // mode.
        System.setProperty("sms.model", "personal");
        try {
            assertEquals("短信发送成功", sendSms("13900000002", false).get("message"));
            assertTrue(gatewayLine("13900000002").endsWith(": " + redis.opsForValue().get(codeKey("13900000002"))));
        } finally {
            System.clearProperty("sms.model");
        }
        // 12345 is not 11 digits starting with 1, which the gateway answers with an error, so
        // sending fails.
        assertEquals("短信发送失败", sendSms("12345", false).get("cause"));
        // forget=true needs an existing user, and this number has none.
        assertEquals("用户不存在！", sendSms("13900000003", true).get("cause"));
        // An empty mobile is stopped by parameter validation, and the text comes back in message,
        // not in cause.
        assertEquals("sendSms.mobile: 手机号码不能为空", sendSms("", false).get("message"));
    }

    @Test
    void resetAndChangePassword() {
        // Registers by writing the code straight into Redis, skipping the SMS send.
        redis.opsForValue().set(codeKey(MOBILE), "123456");
        register("123456");
        // Registration deleted the code, so a new one is written for the reset.
        redis.opsForValue().set(codeKey(MOBILE), "123456");
        Map<String, String> reset = Map.of("mobile", MOBILE, "passWd", "secret2", "validCode", "654321");
        assertEquals("密码重置失败,验证码不正确", rest.postForObject("/user/reset/passwd", reset, Map.class).get("cause"));
        reset = Map.of("mobile", MOBILE, "passWd", "secret2", "validCode", "123456");
        assertEquals("密码重置成功", rest.postForObject("/user/reset/passwd", reset, Map.class).get("message"));
        assertEquals(SECRET2_SHA256, storedPassword());
        // Each failure breaks one rule: a wrong original password, a new password unlike the
        // repeat, or a new password equal to the original; success returns no cause.
        assertEquals("用户修改密码失败,您输入的原始密码不正确", changePassword("secret1", "secret3", "secret3"));
        assertEquals("用户修改密码失败,您修改的密码和重复密码不相同", changePassword("secret2", "secret1", "secret3"));
        assertEquals("用户修改密码失败,您修改的密码和原始密码相同", changePassword("secret2", "secret2", "secret2"));
        assertNull(changePassword("secret2", "secret1", "secret1"));
        assertEquals(SECRET1_SHA256, storedPassword());
    }

    @Test
    void registrationSwitch() {
        redis.opsForValue().set(codeKey(MOBILE), "123456");
        register("123456");
        // Expects registration open at start, although register.enabled defaults to false in
        // RegDBConstants.
        assertEquals(true, rest.getForObject("/user/open", Map.class).get("data"));
        // Flips the static flag directly; the running app then reports it closed and the lookup
        // returns no data.
        RegDBConstants.REGISTER_ENABLED = false;
        try {
            assertEquals(false, rest.getForObject("/user/open", Map.class).get("data"));
            assertNull(rest.getForObject("/user/register/get?mobile=" + MOBILE, Map.class).get("data"));
        } finally {
            // Restored to true rather than to the earlier value, because the Spring context and
            // the static flag are shared with other tests.
            RegDBConstants.REGISTER_ENABLED = true;
        }
    }

    private void awaitValue(String key, String value) throws InterruptedException {
        // Polls every 100 ms, at most 50 times (about 5 seconds), then asserts, so a timeout
        // reports the last value seen.
        for (int i = 0; i < 50 && !value.equals(redis.opsForValue().get(key)); i++) {
            Thread.sleep(100);
        }
        assertEquals(value, redis.opsForValue().get(key));
    }

    private String gatewayLine(String mobile) throws IOException {
        // Skips lines for other numbers; if the line never comes, only the class timeout ends the
        // wait.
        String line;
        do {
            line = gatewayOut.readLine();
        } while (!line.contains(mobile));
        return line;
    }

    private Map<?, ?> authorize(String clientId) {
        // Snake_case keys matching AuthorizeVo's getters; login_state ls1 and state s1 are fixed.
        return rest.postForObject("/authorize/apply", Map.of("client_id", clientId, "login_state", "ls1", "state", "s1"), Map.class);
    }

    private Map<?, ?> sendSms(String mobile, boolean forget) {
        return rest.getForObject("/user/send/sms?mobile=" + mobile + "&forget=" + forget, Map.class);
    }

    private String codeKey(String mobile) {
        // The key the app uses for SMS codes, e.g. <prefix>:register_mobile:13800000001.
        return appConfig.getRedisKey("register_mobile", mobile);
    }

    private Map<?, ?> register(String validCode) {
        return rest.postForObject("/user/register", Map.of("mobile", MOBILE, "passWd", "secret1", "validCode", validCode), Map.class);
    }

    private String storedPassword() {
        return jdbcTemplate.queryForObject("SELECT pass_wd FROM ibps_reg_data WHERE mobile = ?", String.class, MOBILE);
    }

    private Object changePassword(String primitive, String newPassword, String repeat) {
        // Looks up the generated id, since RegData.create does not return it; the method returns
        // the cause, which is null on success.
        String id = jdbcTemplate.queryForObject("SELECT id FROM ibps_reg_data WHERE mobile = ?", String.class, MOBILE);
        return rest.postForObject("/user/register/change/passwd", Map.of("userIds", List.of(id), "primitivePassword", primitive,
                "newPassword", newPassword, "repeatPassword", repeat), Map.class).get("cause");
    }
}
