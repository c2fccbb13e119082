/*
 * Grant types, whose "code" value is the form matched against a client's grant_type list.
 */
package com.lc.ibps.auth.constants;

public enum GrantType {
    CODE("code");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
