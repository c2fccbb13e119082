/*
 * Numeric result codes carried in APIResult.state; SUCCESS's 200 is its default, and the test
 * expects 4001 and 4002 on rejected authorizations.
 */
package com.lc.ibps.api.base.constants;

public enum StateEnum {
    SUCCESS(200),
    ILLEGAL_LOGIN_STATE(4001),
    ILLEGAL_CLIENT_ID_SECRET(4002),
    ERROR_SYSTEM_AUTH(5001);

    private final int code;

    StateEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
