/*
 * Two lock modes, each paired with the lowercase string that getValue returns.
 */
package com.lc.ibps.api.org.constant;

public enum LockMode {
    AUTO("auto"),
    MANUAL("manual");

    private final String value;

    LockMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
